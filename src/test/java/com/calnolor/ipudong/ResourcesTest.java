package com.calnolor.ipudong;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void updateNotificationLayoutInflatesWithItsPinnedIds() {
        View v = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.appupdate_notification_process, null);
        assertTrue(v.findViewById(R.id.showNoitficationProcessContent) instanceof TextView);
        assertTrue(v.findViewById(R.id.processpercent) instanceof TextView);
        assertTrue(v.findViewById(R.id.progressbar) instanceof ProgressBar);
    }
}
