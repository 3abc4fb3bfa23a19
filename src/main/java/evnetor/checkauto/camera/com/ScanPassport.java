/*
 * Runs a landscape, full-screen camera screen that shows a live preview, takes one still picture,
 * saves a downscaled JPEG under the public Pictures folder and returns its path as the activity
 * result. onStart binds the views by resource name and registers the surface callbacks.
 * surfaceCreated opens the camera, starts periodic autofocus and the preview, and posts a handler
 * message. surfaceChanged picks the preview size and posts another message, so updateLayout runs
 * on the UI thread. That layout pass sizes the surface and buttons from the screen size and from
 * the view size chosen by selectPreviewSize. The capture button leads to takePicture, then
 * shutterCallback, then pictureCallback, which writes the file, sets the result and finishes. The
 * camera is released by surfaceDestroyed, onStop or the back key; each of them nulls the field, so
 * the later ones skip it.
 */
package evnetor.checkauto.camera.com;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import evnetor.checkauto.camera.com.utill.ViewfinderView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import strings.StringTable;

public class ScanPassport extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Built once at construction from the external storage root plus a suffix from the string
     * table.
     */
    public String storageDir = Environment.getExternalStorageDirectory().toString() + StringTable.get(2318);
    private Camera camera;
    Camera.Parameters cameraParameters;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Output of selectPreviewSize: reset to 0 on each call, then holding the chosen preview size
     * that startPreview and surfaceChanged pass to the camera.
     */
    private int selectedWidth = 0;
    private int selectedHeight = 0;
    private int previewWidth;
    private int previewHeight;
    public int screenWidth;
    public int screenHeight;
    /**
     * Set by selectPreviewSize when no size matched the screen ratio at a usable size, or when the
     * pick was 640 wide or 480 tall or smaller. It makes the view size follow the preview ratio
     * instead of the screen.
     */
    private boolean usingFallbackSize = false;
    /**
     * Size the surface should take, set by selectPreviewSize; updateLayout shrinks and centres the
     * surface when either value is below the display size.
     */
    public int viewWidth;
    public int viewHeight;
    List<Camera.Size> supportedPreviewSizes;
    private ToneGenerator toneGenerator;
    protected boolean capturing;
    private ImageButton closeButton;
    private ImageButton flashButton;
    private ImageButton captureButton;
    private ImageButton retakeButton;
    /**
     * Copies of the real screen size taken in onCreate; every button and overlay size in
     * updateLayout is a fraction of these.
     */
    private int displayWidth;
    private int displayHeight;
    RelativeLayout.LayoutParams layoutParams;
    /**
     * Set once updateLayout finds an exact 4:3 display and never reset.
     */
    private boolean isFourThreeRatio;
    private Timer autoFocusTimer;
    private TimerTask autoFocusTask;
    private Message message;
    private ViewfinderView viewfinderView;
    private Bitmap lastBitmap;
    private ImageView overlayImage;
    private RelativeLayout rootLayout;
    private TextView titleText;
    private String titleExtra;
    /**
     * Created during construction on the main thread, so handleMessage and the layout work it
     * starts run on the UI thread even when the message is posted from surface callbacks.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            updateLayout();
        }
    };
    /**
     * Beeps when the shutter fires. The tone generator is made on first use and kept until
     * onDestroy releases it; a failure to create or play it is only logged, so the capture itself
     * goes on.
     */
    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
            try {
                if (toneGenerator == null) {
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 0);
                }
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Receives the JPEG bytes from takePicture, shrinks them, writes them to a fresh path, returns
     * that path in the result intent and closes the screen. On a missing directory or a write
     * error it only logs, and the activity stays open.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            byte[] compressed = compressImage(data);
            String path = createImagePath();
            try {
                // createImagePath returns null when the directory cannot be made; throwing here
                // sends that case to the same log line as a file that cannot be opened.
                if (path == null) {
                    throw new FileNotFoundException();
                }
                // try-with-resources closes the stream even when write throws.
                try (FileOutputStream fos = new FileOutputStream(path)) {
                    fos.write(compressed);
                }
                // The result carries a fixed value of 3 and the saved file path under two keys
                // from the string table. setResult must come before finish for the caller to
                // receive it.
                Intent resultIntent = new Intent();
                resultIntent.putExtra(StringTable.get(6245), 3);
                resultIntent.putExtra(StringTable.get(6246), path);
                ScanPassport.this.setResult(RESULT_OK, resultIntent);
                ScanPassport.this.finish();
            } catch (FileNotFoundException e) {
                System.out.println(StringTable.get(6248) + e.toString());
            } catch (IOException e) {
                System.out.println(StringTable.get(6247) + e.toString());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleExtra = getIntent().getStringExtra(StringTable.get(2335));

        // Fixes the activity to landscape for its whole life.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Window features must be requested before setContentView, which is why this call and the
        // window flags come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The layout id is looked up by name at run time. It is 0 if no resource of that name and
        // type exists, and setContentView would then fail.
        int content_layout_id = getResources().getIdentifier(StringTable.get(2336), StringTable.get(2337), getPackageName());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        ScanPassport.this.setContentView(content_layout_id);

        // Reads the real display size, system bars included; displayWidth and displayHeight keep
        // that size for updateLayout.
        readScreenSize(this);
        displayWidth = screenWidth;
        displayHeight = screenHeight;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each view id is resolved by name and type from the string table. These lookups run on
        // every start, so the fields are rebound after the activity comes back from the
        // background.
        int surface_view_id = getResources().getIdentifier(StringTable.get(2338), StringTable.get(2339), getPackageName());
        int overlay_image_id = getResources().getIdentifier(StringTable.get(2340), StringTable.get(2341), getPackageName());
        int close_button_id = getResources().getIdentifier(StringTable.get(2342), StringTable.get(2343), getPackageName());
        int flash_button_id = getResources().getIdentifier(StringTable.get(2344), StringTable.get(2345), getPackageName());
        int capture_button_id = getResources().getIdentifier(StringTable.get(2346), StringTable.get(2347), getPackageName());
        int retake_button_id = getResources().getIdentifier(StringTable.get(2348), StringTable.get(2349), getPackageName());
        int viewfinder_view_id = getResources().getIdentifier(StringTable.get(2350), StringTable.get(2351), getPackageName());
        int root_layout_id = getResources().getIdentifier(StringTable.get(2352), StringTable.get(2353), getPackageName());
        int title_text_id = getResources().getIdentifier(StringTable.get(2354), StringTable.get(2355), getPackageName());

        surfaceView = this.findViewById(surface_view_id);
        overlayImage = this.findViewById(overlay_image_id);
        closeButton = findViewById(close_button_id);
        flashButton = findViewById(flash_button_id);
        captureButton = findViewById(capture_button_id);
        retakeButton = findViewById(retake_button_id);
        viewfinderView = findViewById(viewfinder_view_id);
        rootLayout = findViewById(root_layout_id);
        titleText = findViewById(title_text_id);
        // The font is loaded from assets on each start; updateLayout later replaces it with
        // another asset font.
        Typeface typeface = Typeface.createFromAsset(getAssets(), StringTable.get(2356));
        titleText.setTypeface(typeface);
        titleText.setTextColor(Color.rgb(243, 153, 18));
        titleText.setText(titleExtra);
        surfaceHolder = surfaceView.getHolder();
        // Registering the callback makes surfaceCreated, surfaceChanged and surfaceDestroyed drive
        // the camera's open, setup and release.
        surfaceHolder.addCallback(this);
        // The push-buffer type is needed for camera preview on old API levels and is ignored from
        // API 11 on.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    protected void onRestart() {
        // Frees the held bitmap's pixel memory before the activity becomes visible again.
        if (lastBitmap != null) {
            lastBitmap.recycle();
            lastBitmap = null;
        }
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the title from the launching intent each time the activity resumes.
        if (null != titleText) {
            titleText.setText(titleExtra);
        }
    }

    /**
     * Runs on the UI thread through uiHandler after each surfaceCreated and surfaceChanged, so it
     * repeats every time the surface is set up. It sizes the surface and each button from
     * displayWidth and displayHeight and from viewWidth and viewHeight set by selectPreviewSize.
     * It then rebinds the title and all click listeners.
     */
    private void updateLayout() {
        captureButton.setVisibility(View.VISIBLE);
        retakeButton.setVisibility(View.VISIBLE);
        overlayImage.setVisibility(View.GONE);
        rootLayout.setVisibility(View.VISIBLE);
        // Integer cross-multiplication tests for an exact 4:3 screen without rounding; for
        // example, 1600x1200 gives 4800 on both sides.
        if (displayWidth * 3 == displayHeight * 4) {
            isFourThreeRatio = true;
        }
        // Only a surface narrower than the display is rescaled here, and a wider one keeps its
        // current params. A surface as wide as the display, or not yet measured (width 0), fills
        // the full height in the else branch.
        if (displayWidth != surfaceView.getWidth() && surfaceView.getWidth() != 0) {
            if (displayWidth > surfaceView.getWidth()) {
                // Scales the surface height to keep the display ratio. For example, on a 1920x1080
                // display with a 1600-wide surface, surfaceViewHeight = 1600*1080/1920 = 900,
                // centred with topMargin 90.
                int surfaceViewHeight = ((surfaceView.getWidth()) * (displayHeight)) / displayWidth;
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, surfaceViewHeight);
                layoutParams.topMargin = (displayHeight - surfaceViewHeight) / 2;
                surfaceView.setLayoutParams(layoutParams);
                // The capture button is a square one tenth of the display width, vertically
                // centred. At 1920 wide it is 192 px, with its left edge at 1593 (0.83) in this
                // branch and at 1708 (0.89) in the other.
                int button_size = (int) (displayWidth * 0.1);
                layoutParams = new RelativeLayout.LayoutParams(button_size, button_size);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.leftMargin = (int) (((displayWidth) * 0.83));
                captureButton.setLayoutParams(layoutParams);

            }
        } else {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayHeight);
            surfaceView.setLayoutParams(layoutParams);
            int button_size = (int) (displayWidth * 0.1);
            layoutParams = new RelativeLayout.LayoutParams(button_size, button_size);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.leftMargin = (int) (((displayWidth) * 0.89));
            captureButton.setLayoutParams(layoutParams);

        }

        // The close button is a square 6% of the display width, pinned bottom-left. Its left
        // margin centres it in the side strip left of a frame 1.585 times wider than 80% of the
        // base height. For 1920x1080 the button is 115, the frame width 1369.44 and the strip
        // 275.28, giving a left margin of (275.28-115)/2 = 80 and a bottom margin of 75.
        int layout_width = (int) ((displayWidth) * 0.06);
        int layout_height = 1 * layout_width;
        layoutParams = new RelativeLayout.LayoutParams(layout_width, layout_height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        int frame_base_height = displayHeight;
        // On a 4:3 display the frame is based on three quarters of the height, for example 900 of
        // 1200, which widens the side strip.
        if (isFourThreeRatio) {
            frame_base_height = (int) (displayHeight * 0.75);
        }
        double side_width = (displayWidth - ((frame_base_height * 0.8) * 1.585)) / 2;
        double side_margins = side_width - layout_height;
        layoutParams.leftMargin = (int) (side_margins / 2);
        layoutParams.bottomMargin = (int) ((displayHeight) * 0.07);
        closeButton.setLayoutParams(layoutParams);

        // The flash button uses the same square size and left margin as the close button, placed
        // top-left with a top margin of 7% of the height.
        layout_width = (int) ((displayWidth) * 0.06);
        layout_height = 1 * layout_width;
        layoutParams = new RelativeLayout.LayoutParams(layout_width, layout_height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        frame_base_height = displayHeight;
        if (isFourThreeRatio) {
            frame_base_height = (int) (displayHeight * 0.75);
        }
        side_width = (displayWidth - ((frame_base_height * 0.8) * 1.585)) / 2;
        side_margins = side_width - layout_height;
        layoutParams.leftMargin = (int) (side_margins / 2);
        layoutParams.topMargin = (int) ((displayHeight) * 0.07);
        flashButton.setLayoutParams(layoutParams);

        // The overlay is a thin centred bar, 911x47 on a 1920-wide display; it stays hidden by the
        // GONE set at the start of this method.
        layout_width = (int) ((displayWidth) * 0.474609375);
        layout_height = (int) (layout_width * 0.05185185185185185);
        layoutParams = new RelativeLayout.LayoutParams(layout_width, layout_height);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        overlayImage.setLayoutParams(layoutParams);

        // The retake button is a tall, narrow strip on the right edge, vertically centred: 46x359
        // at 1920 wide.
        layout_width = (int) ((displayWidth) * 0.024453125);
        layout_height = (int) (layout_width * 7.8108108108108105);
        layoutParams = new RelativeLayout.LayoutParams(layout_width, layout_height);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        retakeButton.setLayoutParams(layoutParams);

        // This runs after onStart and onResume, so the font set here replaces theirs; the fixed
        // string shows only when the intent gave no title. Unlike onStart, it looks the view up by
        // its R id, not by name.
        titleText = findViewById(R.id.status_text_view);
        Typeface typeface = Typeface.createFromAsset(getAssets(), StringTable.get(2320));
        titleText.setTypeface(typeface);
        titleText.setTextColor(Color.rgb(243, 153, 18));
        titleText.setText(titleExtra != null ? titleExtra : getString(R.string.scan_passport_title));

        // When selectPreviewSize fell back to a size with another ratio, the surface is shrunk to
        // viewWidth x viewHeight and centred, overriding the surface params set above. For
        // example, a 1280x960 preview on 1920x1080 gives a centred 1440x1080 surface. The capture
        // button then sits at 88.5% of the width, or at 85% (1088 px) on a 1280x800 display.
        if (viewWidth < displayWidth || viewHeight < displayHeight) {
            layoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            surfaceView.setLayoutParams(layoutParams);
            int button_size = (int) (displayWidth * 0.1);
            layoutParams = new RelativeLayout.LayoutParams(button_size, button_size);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            if (displayWidth == 1280 && displayHeight == 800) {
                layoutParams.leftMargin = (int) (displayWidth * 0.85);
            } else {
                layoutParams.leftMargin = (int) (((displayWidth) * 0.885));
            }
            captureButton.setLayoutParams(layoutParams);
        }
        // Listeners are set again on every layout pass, and each new one replaces the previous
        // one.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only finishes; the camera is released afterwards by surfaceDestroyed or
                // onStop.
                finish();
            }
        });
        // Retake only shows the capture button again and hides itself; it touches no saved file.
        retakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureButton.setVisibility(View.VISIBLE);
                retakeButton.setVisibility(View.GONE);
            }
        });
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the system feature named in the table, a toast explains it and the
                // camera is left unchanged.
                if (!getPackageManager().hasSystemFeature(StringTable.get(5447))) {
                    Toast.makeText(ScanPassport.this, getResources().getString(getResources().getIdentifier(StringTable.get(5448), StringTable.get(5449),
                            getPackageName())), Toast.LENGTH_LONG).show();
                } else {
                    if (camera != null) {
                        Camera.Parameters params = camera.getParameters();
                        // Toggles between two flash modes based on the current one, pairing each
                        // with an exposure compensation of 0 or -1. If the camera rejects the
                        // parameters a toast is shown; the preview is restarted either way.
                        if (params.getFlashMode().equals(StringTable.get(5450))) {
                            params.setFlashMode(StringTable.get(5451));
                            params.setExposureCompensation(0);
                        } else {
                            params.setFlashMode(StringTable.get(5452));
                            params.setExposureCompensation(-1);
                        }
                        try {
                            camera.setParameters(params);
                        } catch (Exception e) {
                            Toast.makeText(ScanPassport.this, getResources().getString(getResources().getIdentifier(StringTable.get(5453), StringTable.get(5454),
                                    getPackageName())), Toast.LENGTH_LONG).show();
                        }
                        camera.startPreview();
                    }
                }
            }
        });
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The periodic autofocus task is cancelled first so its autoFocus calls cannot
                // overlap the focus-and-shoot sequence in takePicture. It is not rescheduled here,
                // so periodic focus stays off until the surface is created again.
                if (autoFocusTask != null) {
                    autoFocusTask.cancel();
                    autoFocusTask = null;
                }
                if (camera != null) {
                    try {
                        // Any camera exception during capture is only logged, and the screen stays
                        // as it was.
                        takePicture(camera);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Opens the default camera only when none is held. If opening fails the method returns, and no
     * preview, timer or layout pass happens. Otherwise it binds the preview to the surface, starts
     * the autofocus timer and the preview, and posts a layout message.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            camera.setPreviewDisplay(holder);
            // A new Timer is made each time, but the task is reused when one is still held.
            autoFocusTimer = new Timer();
            if (autoFocusTask == null) {
                autoFocusTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer's thread, not the UI thread, and is skipped while
                        // capturing is set.
                        if (capturing)
                            return;
                        if (camera != null) {
                            try {
                                camera.autoFocus(new Camera.AutoFocusCallback() {
                                    public void onAutoFocus(boolean success, Camera cam) {
                                        // No other action required
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
            }
            // The first focus comes after 500 ms and then every 2500 ms, until the timer or task
            // is cancelled in surfaceDestroyed, in onStop or on capture.
            autoFocusTimer.schedule(autoFocusTask, 500, 2500);

            // startPreview runs after setPreviewDisplay so the frames have a surface to draw on.
            startPreview();
            message = new Message();
            uiHandler.sendMessage(message);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Called after every surface size change. It picks the preview size again and reapplies the
     * focus mode, JPEG format, zero exposure and preview size. It then reattaches the display and
     * frame callback, restarts the preview and posts another layout pass. Nothing happens if
     * surfaceCreated could not open the camera.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            selectPreviewSize(camera);
            //set preview params and start preview
            previewWidth = selectedWidth;
            previewHeight = selectedHeight;
            System.out.println(StringTable.get(2358) + previewWidth + StringTable.get(2359) + previewHeight);
            cameraParameters = camera.getParameters();
            List<String> focusModes = cameraParameters.getSupportedFocusModes();
            // The focus mode is set only if the camera lists it as supported, since setParameters
            // rejects unsupported values.
            if (focusModes.contains(StringTable.get(2360)))
                cameraParameters.setFocusMode(StringTable.get(2361));
            cameraParameters.setPictureFormat(ImageFormat.JPEG);
            cameraParameters.setExposureCompensation(0);
            cameraParameters.setPreviewSize(previewWidth, previewHeight);
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.setPreviewCallback(this);
            // Parameters are applied before startPreview so the new preview size takes effect.
            camera.setParameters(cameraParameters);
            camera.startPreview();
            message = new Message();
            uiHandler.sendMessage(message);
        }
    }

    /**
     * Cancels the autofocus timer before releasing the camera, so no later timer run reaches a
     * released camera; errors during release are swallowed. Nulling camera lets surfaceCreated
     * open it again.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            if (camera != null) {
                if (autoFocusTimer != null) {
                    autoFocusTimer.cancel();
                    autoFocusTimer = null;
                }
                if (autoFocusTask != null) {
                    autoFocusTask.cancel();
                    autoFocusTask = null;
                }
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            //ignore...
        }
    }

    /**
     * Back releases the camera at once instead of waiting for onStop, then finishes; the key still
     * goes on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (camera != null) {
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Needs an open camera. selectPreviewSize must run before choosePictureSize because it
     * refreshes cameraParameters, which choosePictureSize reads.
     */
    private void startPreview() {
        Camera.Parameters parameters = camera.getParameters();
        selectPreviewSize(camera);
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setPreviewSize(selectedWidth, selectedHeight);
        Camera.Size size = choosePictureSize();
        parameters.setPictureSize(size.width, size.height);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes.contains(StringTable.get(2324)))
            parameters.setFocusMode(StringTable.get(2325));
        camera.setPreviewCallback(this);
        camera.setParameters(parameters);
        camera.startPreview();
    }

    // Picks the first picture size with the screen's aspect ratio, else the first supported size
    private Camera.Size choosePictureSize() {
        // Ratios are compared as exact floats, so only sizes with the very same ratio match, for
        // example 4000x2250 on a 1920x1080 screen (both 16:9). An empty list would throw at
        // get(0).
        for (Camera.Size size : cameraParameters.getSupportedPictureSizes()) {
            if ((float) screenWidth / screenHeight == (float) size.width / size.height) {
                System.out.println(StringTable.get(2326) + size.height + StringTable.get(2327) + size.width);
                return size;
            }
        }
        return cameraParameters.getSupportedPictureSizes().get(0);
    }

    // Returns null when the target directory cannot be created
    private static String createImagePath() {
        // The folder sits under the public Pictures directory. The file name is a fixed prefix,
        // the current time in a pattern from the string table and a fixed suffix.
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), StringTable.get(2328));
        if ((!storageDir.exists()) && (!storageDir.mkdirs())) {
            return null;
        }
        String dateStr = new SimpleDateFormat(StringTable.get(2329)).format(new Date());
        return storageDir.getPath() + File.separator + StringTable.get(2330)
                + dateStr + StringTable.get(2331);
    }

    /**
     * Decodes the camera JPEG, scales it to exactly the screen size, stretching it if the ratios
     * differ, and re-encodes it at JPEG quality 20 of 100. For example, a 4000x3000 shot becomes
     * 1920x1080 on such a screen.
     */
    byte[] compressImage(byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight, true);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 20, stream);
        return stream.toByteArray();
    }

    /**
     * Sets the four viewfinder edge flags in the order left, top, right, bottom from the local
     * edges array, where 1 turns a line on and any other value turns it off. Each call is skipped
     * when the viewfinder view was not found.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        int[] edges = {0,0,0,0};
        int[] identified = new int[1];
        if (edges[0] == 1) {
            if (viewfinderView != null) {
                viewfinderView.setLeftLine(1);
            }

        } else {
            if (viewfinderView != null) {
                viewfinderView.setLeftLine(0);
            }
        }
        if (edges[1] == 1) {
            if (viewfinderView != null) {
                viewfinderView.setTopLine(1);
            }
        } else {
            if (viewfinderView != null) {
                viewfinderView.setTopLine(0);
            }
        }
        if (edges[2] == 1) {
            if (viewfinderView != null) {
                viewfinderView.setRightLine(1);
            }
        } else {
            if (viewfinderView != null) {
                viewfinderView.setRightLine(0);
            }
        }
        if (edges[3] == 1) {
            if (viewfinderView != null) {
                viewfinderView.setBottomLine(1);
            }
        } else {
            if (viewfinderView != null) {
                viewfinderView.setBottomLine(0);
            }
        }
    }

    /**
     * Stops focusing and releases the camera whenever the activity leaves the screen; since camera
     * is then null, surfaceCreated reopens it on return. The bitmap is recycled here as well as in
     * onRestart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (autoFocusTask != null) {
            autoFocusTask.cancel();
            autoFocusTask = null;
        }
        if (autoFocusTimer != null) {
            autoFocusTimer.cancel();
            autoFocusTimer = null;
        }
        if (lastBitmap != null) {
            lastBitmap.recycle();
            lastBitmap = null;
        }
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            System.out.println(StringTable.get(2357) + e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tone generator exists only if a shutter has fired at least once.
        if (toneGenerator != null) {
            toneGenerator.release();
        }
    }

    /**
     * Without the feature tested in the second check, it restarts the preview and shoots at once.
     * Otherwise it autofocuses first and shoots only when focus succeeds, so a failed focus takes
     * no picture and the button must be pressed again. The JPEG goes to pictureCallback; the raw
     * callback is null.
     */
    private void takePicture(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        if (getPackageManager().hasSystemFeature(StringTable.get(2321))) {
            parameters.setFlashMode(StringTable.get(2322));
        }
        if (!getPackageManager().hasSystemFeature(StringTable.get(2323))) {
            camera.stopPreview();
            camera.startPreview();
            camera.takePicture(shutterCallback, null, pictureCallback);
        } else {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (success) {
                        // Restarting the preview just before takePicture makes sure the preview is
                        // running, which takePicture requires.
                        camera.stopPreview();
                        camera.startPreview();
                        camera.takePicture(shutterCallback, null, pictureCallback);
                    }
                }
            });
        }
    }

    /**
     * Chooses the preview size and the view size. Pass one keeps sizes with the screen's exact
     * ratio that are at least 1280 wide or 720 tall. In a list ordered large to small it ends on
     * the smallest such size; in any other order it keeps the first one. For example, a descending
     * list of 1920x1080, 1280x720 and 640x480 on a 1920x1080 screen picks 1280x720 and keeps the
     * screen as the view size.
     */
    public void selectPreviewSize(Camera camera) {
        usingFallbackSize = false;
        selectedWidth = 0;
        selectedHeight = 0;
        cameraParameters = camera.getParameters();
        supportedPreviewSizes = cameraParameters.getSupportedPreviewSizes();
        float screen_ratio = (float) screenWidth / (float) screenHeight;
        for (int i = 0; i < supportedPreviewSizes.size(); i++) {
            float width = supportedPreviewSizes.get(i).width;
            float height = supportedPreviewSizes.get(i).height;
            float ratio = width / height;
            if (screen_ratio == ratio) {
                if (supportedPreviewSizes.get(i).width >= 1280 || supportedPreviewSizes.get(i).height >= 720) {
                    if (selectedWidth == 0 && selectedHeight == 0) {
                        selectedWidth = supportedPreviewSizes.get(i).width;
                        selectedHeight = supportedPreviewSizes.get(i).height;
                    }
                    // The list order is judged by comparing the first and last widths; equal
                    // widths count as ascending.
                    if (supportedPreviewSizes.get(0).width > supportedPreviewSizes.get(supportedPreviewSizes.size() - 1).width) {
                        if ((selectedWidth > supportedPreviewSizes.get(i).width) || (selectedHeight > supportedPreviewSizes.get(i).height)) {
                            selectedWidth = supportedPreviewSizes.get(i).width;
                            selectedHeight = supportedPreviewSizes.get(i).height;
                        }
                    } else {
                        if ((selectedWidth < supportedPreviewSizes.get(i).width) || (selectedHeight < supportedPreviewSizes.get(i).height)) {
                            if (selectedWidth < 1280 && selectedHeight < 720) {
                                selectedWidth = supportedPreviewSizes.get(i).width;
                                selectedHeight = supportedPreviewSizes.get(i).height;
                            }
                        }
                    }
                }
            }
        }
        // Pass two runs when no ratio match was found and starts from the first listed size. In a
        // descending list, each later size at least 1280 wide and not larger in both dimensions
        // replaces the pick. In an ascending list, sizes smaller in both dimensions are skipped.
        // While the pick is below 1280 wide and 720 tall, the next size at least 1280 wide
        // replaces it. An empty list throws here.
        if ((selectedWidth == 0) || (selectedHeight == 0)) {
            usingFallbackSize = true;
            selectedWidth = supportedPreviewSizes.get(0).width;
            selectedHeight = supportedPreviewSizes.get(0).height;
            for (int i = 0; i < supportedPreviewSizes.size(); i++) {
                if (supportedPreviewSizes.get(0).width > supportedPreviewSizes.get(supportedPreviewSizes.size() - 1).width) {
                    if (((selectedWidth < supportedPreviewSizes.get(i).width) && (selectedHeight < supportedPreviewSizes.get(i).height))
                            || (supportedPreviewSizes.get(i).width < 1280)) {
                        continue;
                    }
                    //selection on descending media sizes
                    selectedWidth = supportedPreviewSizes.get(i).width;
                    selectedHeight = supportedPreviewSizes.get(i).height;
                } else {
                    if ((selectedWidth > supportedPreviewSizes.get(i).width) && (selectedHeight > supportedPreviewSizes.get(i).height)) {
                        continue;
                    }
                    if ((selectedWidth >= 1280) || (selectedHeight >= 720)) {
                        System.out.println(StringTable.get(2332));
                        continue;
                    } else {
                        if (supportedPreviewSizes.get(i).width < 1280) {
                            continue;
                        }
                    }
                    //selection on ascending media sizes
                    selectedWidth = supportedPreviewSizes.get(i).width;
                    selectedHeight = supportedPreviewSizes.get(i).height;
                }
            }
        }

        // A pick 640 wide or 480 tall or smaller is replaced by the largest end of the list: the
        // first entry when descending, otherwise the last.
        if (selectedWidth <= 640 || selectedHeight <= 480) {
            usingFallbackSize = true;
            if (supportedPreviewSizes.get(0).width > supportedPreviewSizes.get(supportedPreviewSizes.size() - 1).width) {
                selectedWidth = supportedPreviewSizes.get(0).width;
                selectedHeight = supportedPreviewSizes.get(0).height;
            } else {
                selectedWidth = supportedPreviewSizes.get(supportedPreviewSizes.size() - 1).width;
                selectedHeight = supportedPreviewSizes.get(supportedPreviewSizes.size() - 1).height;
            }
        }

        // With a ratio match the surface fills the screen. Otherwise it is fitted to the preview
        // ratio: 1280x960 on 1920x1080 (1.333 < 1.778) gives 1440x1080, and a ratio wider than the
        // screen keeps the full width and reduces the height.
        if (!usingFallbackSize) {
            viewWidth = screenWidth;
            viewHeight = screenHeight;
        } else {
            //set sufacview and layout params according to selected w/h ratio
            if (screen_ratio > (float) selectedWidth / (float) selectedHeight) {
                viewWidth = (int) ((float) selectedWidth / (float) selectedHeight * screenHeight);
                viewHeight = screenHeight;
            } else {
                viewHeight = (int) ((float) selectedHeight / (float) selectedWidth * screenWidth);
                viewWidth = screenWidth;
            }
        }
        System.out.println(StringTable.get(2333) + viewWidth + StringTable.get(2334) + viewHeight);
    }

    @SuppressLint("NewApi")
    private void readScreenSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(StringTable.get(2319))).getDefaultDisplay();
        Point screenSize = new Point();
        display.getRealSize(screenSize);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void hiddenVirtualButtons(View root) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            root.setSystemUiVisibility(uiOptions);
        }
    }
}
