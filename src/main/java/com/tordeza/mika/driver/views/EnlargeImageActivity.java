/*
 * Full-screen viewer for a single image. onCreate reads the launching Intent and shows either the
 * imageUri extra directly in the iv view or the url extra fetched with Glide. The toolbar up arrow
 * acts as back. The static activity field points at the live instance between onCreate and
 * onDestroy.
 */
package com.tordeza.mika.driver.views;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tordeza.mika.driver.R;
import com.tordeza.mika.driver.views.util.UI_TouchImageViewGai;

import java.util.ArrayList;

public class EnlargeImageActivity extends AppCompatActivity {

    private Context context;
    /**
     * Set in onCreate and reset to null in onDestroy, so it is non-null only while an instance is
     * alive.
     */
    public static EnlargeImageActivity activity;
    private String imageName;
    private String ImgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enlarge_image);

        activity = EnlargeImageActivity.this;
        context = EnlargeImageActivity.this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Hide title
        setTitle("");
        // Allows network functional while on mainThread
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // A non-null imageUri wins over url; with no Uri but a list extra present, neither branch
        // loads anything and the view stays blank.
        Uri newUri = getIntent().getParcelableExtra("imageUri");
        final String url = getIntent().getStringExtra("url");
        final UI_TouchImageViewGai iv = findViewById(R.id.iv);
        ArrayList<String> list = getIntent().getStringArrayListExtra("list");
        Log.v("ppqq","ppqq==uri>>"+newUri);
        Log.v("ppqq","ppqq==url>>"+url);
        if(newUri !=null){
            iv.setImageURI(newUri);
        }else{
            if(list == null){
                // onCreate already runs on the main thread, so runOnUiThread runs the Glide load
                // at once rather than posting it for later.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(context).load(url).apply(getRequestOption(R.mipmap.ic_launcher, R.mipmap.ic_launcher, false)).into(iv);
                    }
                });
            }

        }
    }

    /**
     * Builds Glide options that show placeHolder while loading and errorHolder on failure,
     * cropping to a circle only when isBorder is true; the only call here passes the launcher icon
     * twice and false.
     */
    private RequestOptions getRequestOption(int placeHolder, int errorHolder, boolean isBorder) {
        RequestOptions mOptions = new RequestOptions();
        mOptions.placeholder(placeHolder);// 加载前显示的图片
        mOptions.error(errorHolder);// 加载失败后显示的图片
        if (isBorder) {
            mOptions.circleCrop();//圆形图片
        }
        return mOptions;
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
