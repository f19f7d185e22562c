package com.tordeza.mika.driver.views.history;

import androidx.appcompat.app.AppCompatActivity;

public class HistoryActivity extends AppCompatActivity {
    public static HistoryActivity activity;
}
