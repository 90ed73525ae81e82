/*
 * Joins three sets of callbacks around two fields, camera and surfaceHolder. surfaceCreated asks
 * for permission, onCameraPermissionGranted opens the camera and turns frame reading on,
 * onPreviewFrame turns reading off once a code decodes, and onRequestSuccess or onRequestFailure
 * turn it back on when the screen stays open. Each callback checks camera or surfaceHolder for
 * null, because the surface may already be gone when a permission grant or a request answer
 * arrives.
 */
package com.beltara.jinhuobao.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.model.ScanProdResult;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * The scan screen: the camera previews on the surface and each frame is read for a 1D or 2D
 * code. The first code read is sent once as 1046, and its answer opens what InputActivity opens
 * for a typed code. The code can also be typed by hand, and the scan history is one tap away.
 * The camera opens when the surface is there and the permission is held, and closes with the
 * surface.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Tags the permission request, so onCameraPermissionGranted ignores grants that were made for
     * other actions.
     */
    private final int scanActionCode = 2005;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private Camera.Size previewSize;
    /**
     * One reader is reused for every frame and reset after each attempt, so nothing carries over
     * from one frame to the next.
     */
    private MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_capture;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_capture;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.img_title_back).setVisibility(View.VISIBLE);
        ((SurfaceView) findViewById(R.id.surface_preview)).getHolder().addCallback(this);
        findViewById(R.id.txt_input_code).setOnClickListener(this);
        findViewById(R.id.txt_history).setOnClickListener(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept because the camera opens only after permission arrives, and it then needs this
        // surface to draw on.
        surfaceHolder = holder;
        requestCameraPermission(scanActionCode);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared first, so a permission grant that arrives after the surface is gone does not
        // open the camera.
        surfaceHolder = null;
        if (camera != null) {
            // The callback is removed before stopping, so no frame reaches onPreviewFrame after
            // the camera is released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onCameraPermissionGranted(int actionCode) {
        // Skips grants for other actions, grants that come after the surface went away, and repeat
        // grants while a camera is open, which would otherwise try to open it a second time.
        if (actionCode != scanActionCode || surfaceHolder == null || camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            // Read once here; onPreviewFrame takes the frame width and height from it, so it must
            // be set before frame reading starts.
            previewSize = camera.getParameters().getPreviewSize();
            // Turns the on-screen preview a quarter turn for a portrait screen; the frame bytes
            // keep the camera's own orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            // The callback is set before startPreview, so the very first frame is read too.
            readFrames();
            camera.startPreview();
        } catch (RuntimeException | IOException e) {
            // No camera to use: the code can still be typed by hand.
            e.printStackTrace();
        }
    }

    /**
     * Frames come in the default NV21 format, whose first width x height bytes are the luminance.
     * They are read as the camera gives them, so a 1D code is read along the camera's long side.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The crop is the whole frame, from left 0 and top 0 at full size; for a 640x480 preview
        // the first 307200 bytes are read as luminance.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
                0, 0, previewSize.width, previewSize.height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // Later frames are not read, so the code is sent once.
            camera.setPreviewCallback(null);
            // 1046 is the task id that onRequestSuccess and onRequestFailure switch on.
            sendRequest(1046, result.getText());
        } catch (ReaderException e) {
            // No code in this frame: wait for the next one.
        } finally {
            reader.reset();
        }
    }

    @Override
    protected void onRequestSuccess(Object object, int taskId) {
        super.onRequestSuccess(object, taskId);
        switch (taskId) {
            case 1046:
                ScanProdResult result = (ScanProdResult) object;
                // InputActivity decides what to show for the answer; here only a status other than
                // ok restarts frame reading.
                InputActivity.openScanResult(this, result);
                // A refused code leaves this screen open, so the next frames are read again.
                if (!result.status.equals("ok")) {
                    readFrames();
                }
                break;
        }
    }

    @Override
    protected void onRequestFailure(int taskId) {
        super.onRequestFailure(taskId);
        if (taskId == 1046) {
            // A failed request also leaves this screen open, so reading resumes with the next
            // frame.
            readFrames();
        }
    }

    /**
     * Does nothing when the camera was never opened or has been released, so an answer that
     * arrives after surfaceDestroyed sets no callback.
     */
    private void readFrames() {
        if (camera != null) {
            camera.setPreviewCallback(this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.txt_input_code:
                ((cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute("JHBActivity://input?type=102")).open();
                break;
            case R.id.txt_history:
                Intent intent = new Intent(this, ScanResultListActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
        }
    }
}
