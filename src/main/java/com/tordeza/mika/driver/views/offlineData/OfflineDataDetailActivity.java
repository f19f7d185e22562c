package com.tordeza.mika.driver.views.offlineData;

import androidx.appcompat.app.AppCompatActivity;

public class OfflineDataDetailActivity extends AppCompatActivity {
    public static OfflineDataDetailActivity activity;
}
