package com.veldevo.coverphotocam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.veldevo.coverphotocam.activities.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test
  public void screens() {
    Robolectric.buildActivity(BootActivity.class).setup();
    Robolectric.buildActivity(UserHomeActivity.class).setup();
    Robolectric.buildActivity(HomeActivityV1.class).setup();
    Robolectric.buildActivity(CustomCoverCreatorActivity.class).setup();
    Robolectric.buildActivity(GalleryViewerActivity.class).setup();
    Robolectric.buildActivity(OfflineGalleryActivity.class).setup();
  }
}
