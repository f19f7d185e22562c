/*
 * Shows one offline entry for viewing. The entry arrives as JSON text, and its DO number, time,
 * remark and coordinates go into text views. Each stored photo Uri becomes a square thumbnail,
 * loaded by Glide, that opens EnlargeImageActivity when tapped.
 */
package com.tordeza.mika.driver.views.offlineData;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.tordeza.mika.driver.R;
import com.tordeza.mika.driver.views.EnlargeImageActivity;
import com.tordeza.mika.driver.views.offlineData.sharedPreference.OfflineData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one queued entry, given as JSON text in the "jsonObject" extra, with its photos.
 */
public class OfflineDataDetailActivity extends AppCompatActivity {
    /**
     * The running instance, set in onCreate and cleared in onDestroy.
     */
    public static OfflineDataDetailActivity activity;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_data_detail);
        activity = this;
        context = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("");

        try {
            // optString gives an empty string for a missing key, so an absent text field shows
            // only its label, such as "DO: ".
            JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("jsonObject"));
            ((TextView) findViewById(R.id.tv_doNumber)).setText("DO: " + jsonObject.optString(OfflineData.KEY_DO_NUMBER));
            ((TextView) findViewById(R.id.tv_dateTime)).setText(jsonObject.optString(OfflineData.KEY_OFFLINE_DATETIME));
            ((TextView) findViewById(R.id.tv_remark)).setText(jsonObject.optString(OfflineData.KEY_REMARK));
            ((TextView) findViewById(R.id.tv_latitude)).setText("Latitude: " + jsonObject.optString(OfflineData.KEY_LATITUDE));
            ((TextView) findViewById(R.id.tv_longitude)).setText("Longitude: " + jsonObject.optString(OfflineData.KEY_LONGITUDE));

            LinearLayout ll_photos = findViewById(R.id.ll_photos);
            // Unlike the text fields, a missing photos key throws here. The empty catch below then
            // ends setup with the texts already set and no thumbnails.
            JSONArray photos = jsonObject.getJSONArray(OfflineData.KEY_PHOTOS_X_FILE);
            // Thumbnail side of 120 dp converted to pixels; for example, 240 px at density 2.0.
            int size = (int) (120 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < photos.length(); i++) {
                // Final so that the click listener made in this pass keeps this photo's Uri.
                final Uri uri = Uri.parse(photos.getString(i));
                ImageView iv = new ImageView(context);
                iv.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(context).load(uri).into(iv);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, EnlargeImageActivity.class);
                        intent.putExtra("imageUri", uri);
                        startActivity(intent);
                    }
                });
                // Thumbnails are added in the order the array lists them.
                ll_photos.addView(iv);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity = null;
    }
}
