package com.tordeza.mika.driver.views.home;

import androidx.appcompat.app.AppCompatActivity;

public class OrderDetailActivity extends AppCompatActivity {
    public static OrderDetailActivity activity;
}
