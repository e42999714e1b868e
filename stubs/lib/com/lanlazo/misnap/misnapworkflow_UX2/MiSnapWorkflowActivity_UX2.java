/*
 * Stand-in for the MiSnap document-capture SDK (a device camera SDK, not served by any registry):
 * the capture workflow's activity. There is no camera here: it "captures" at once a plain picture
 * of the requested document (a light rectangle the proportions of a check, JPEG) and hands it back
 * the way the SDK does: RESULT_OK with the result code and the JPEG bytes as extras.
 */
package com.lanlazo.misnap.misnapworkflow_UX2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.lanlazo.misnap.settings.JobConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

public class MiSnapWorkflowActivity_UX2 extends Activity {
    public static final String EXTRA_JOB_SETTINGS = "misnap.lanlazo.com.JobSettings";
    public static final String EXTRA_RESULT_CODE = "com.lanlazo.misnap.ResultCode";
    public static final String EXTRA_PICTURE = "com.lanlazo.misnap.PICTURE";
    public static final String RESULT_SUCCESS_STILL_CAMERA = "SuccessStillCamera";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JobConfig job;
        try {
            job = new JobConfig(new JSONObject(getIntent().getStringExtra(EXTRA_JOB_SETTINGS)));
        } catch (JSONException | NullPointerException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Bitmap picture = Bitmap.createBitmap(600, 270, Bitmap.Config.ARGB_8888);
        picture.eraseColor(job.getDocumentType().endsWith("Back") ? Color.LTGRAY : Color.WHITE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_RESULT_CODE, RESULT_SUCCESS_STILL_CAMERA)
                .putExtra(EXTRA_PICTURE, jpeg.toByteArray()));
        finish();
    }
}
