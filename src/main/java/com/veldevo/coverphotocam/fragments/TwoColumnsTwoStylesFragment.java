/*
 * Declares a class with no fields or methods.
 */
package com.veldevo.coverphotocam.fragments;

public class TwoColumnsTwoStylesFragment {
}
