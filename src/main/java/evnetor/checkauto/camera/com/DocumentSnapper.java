/*
 * A full-screen landscape camera screen that shows a live preview, takes one photo, shrinks it to
 * the screen size, saves it as a JPEG and returns the file path as the activity result. onCreate
 * fixes the orientation and reads the real screen size, and onStart finds the views by resource
 * name and registers the activity as the surface callback. When the surface appears, the camera is
 * opened, a timer starts periodic autofocus, chooseSize and configureCamera set the sizes, and a
 * message to layoutHandler runs layoutViews on the UI thread to size the preview and buttons.
 * chooseSize writes bestWidth, bestHeight, targetWidth and targetHeight, which layoutViews reads,
 * so readScreenSize must have filled screenWidth and screenHeight first. The camera is released in
 * surfaceDestroyed, onStop and on the back key, and each path sets the field to null so
 * surfaceCreated can open it again.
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
import android.graphics.PixelFormat;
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

/***
 * 원시적인 카메라 라이브러리.
 */

public class DocumentSnapper extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /**
     * Opened in surfaceCreated and set back to null whenever it is released, so every user checks
     * it for null first.
     */
    private Camera camera;

    // - 1. 레이아웃 및 컨트롤 변수목록
    private RelativeLayout contentLayout;
    private ViewfinderView viewfinder;
    /**
     * Parameter snapshot refreshed by chooseSize and surfaceChanged; findPictureSize reads its
     * supported picture sizes, so chooseSize has to run before findPictureSize, as configureCamera
     * does.
     */
    Camera.Parameters cameraParameters;




    /**
     * camera preview
     */
    private SurfaceHolder surfaceHolder;
    private SurfaceView previewSurface;
    /**
     * Copied from bestWidth and bestHeight in surfaceChanged after chooseSize runs.
     */
    private int previewWidth, previewHeight;


    /**
     * control buttons
     */
    private ImageButton closeButton;
    private ImageButton flashButton;
    private ImageButton captureButton;
    private ImageButton toggleButton;

    /**
     * frame image and status text
     */
    private ImageView frameImage;
    private TextView statusText;



    /**
     * Created as a non-daemon timer in surfaceCreated; surfaceDestroyed and onStop cancel it and
     * set it to null.
     */
    private Timer autoFocusTimer = null;
    /**
     * A cancelled TimerTask cannot be scheduled again, so every cancel also sets this to null,
     * which lets surfaceCreated build a fresh task.
     */
    private TimerTask focusTask = null;
    private String titleText;
    /**
     * pauses the periodic autofocus when set
     */
    protected boolean focusPaused = false;

    /**
     * Recycled and cleared in both onRestart and onStop so its pixel memory is freed when the
     * screen goes away.
     */
    private Bitmap cachedBitmap = null;

    // - 2. 화면크기 + 카메라 프리뷰크기 변수목록
    private int displayWidth;
    private int displayHeight;
    /**
     * Full physical display size from readScreenSize, including any area taken by system bars;
     * chooseSize and scaleJpeg size against these values.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Set in layoutViews and never reset to false, so once a 4:3 display is seen it stays set.
     */
    private boolean fourByThree;
    public String storagePath = Environment.getExternalStorageDirectory().toString() + StringTable.get(6412);

    // - 3. 소리관련 변수목록
    private ToneGenerator toneGenerator;

    /**
     * Chosen preview size; chooseSize resets both to 0 first, and 0 means that no size has been
     * picked yet.
     */
    private int bestWidth = 0, bestHeight = 0;
    /**
     * True when chooseSize had to take a size whose aspect ratio may differ from the screen, which
     * makes targetWidth and targetHeight letterbox the preview.
     */
    private boolean usingFallbackSize = false;
    /**
     * Preview view size computed by chooseSize and applied in layoutViews when it is smaller than
     * the display.
     */
    public int targetWidth, targetHeight;

    List<Camera.Size> supportedPreviewSizes;
    RelativeLayout.LayoutParams layoutParams;
    /**
     * A new Message is made for every send, because a Message already in the queue cannot be sent
     * again.
     */
    private Message pendingMessage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics displayMetrics;
        int layout = 0;

        // Null when the caller passed no such extra; it is shown in statusText on start, restart
        // and resume.
        titleText = getIntent().getStringExtra(StringTable.get(6429));

        // The layout arithmetic in layoutViews treats displayWidth as the long side, which holds
        // only because the screen is locked to landscape.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The layout is resolved by name at runtime instead of through a generated R constant.
        layout =  getResources().getIdentifier(StringTable.get(6430), StringTable.get(6431), getPackageName());
        displayMetrics = new DisplayMetrics();

        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        setContentView(layout);
        // Must run before the copy below, otherwise displayWidth and displayHeight would stay 0.
        readScreenSize(this);

        // Taken once here; layoutViews works only from these copies.
        displayWidth = screenWidth;
        displayHeight = screenHeight;

    }

    @Override
    protected void onStart() {


        super.onStart();

        System.out.println(StringTable.get(6432));
        // Every view is looked up again on each onStart, so the fields always point at the views
        // of the current content layout.
        previewSurface = findViewById(getResources().getIdentifier(StringTable.get(6433), StringTable.get(6434), getPackageName()));
        frameImage = findViewById(getResources().getIdentifier(StringTable.get(6435), StringTable.get(6436), getPackageName()));

        closeButton = findViewById(getResources().getIdentifier(StringTable.get(6437), StringTable.get(6438), getPackageName()));

        flashButton = findViewById(getResources().getIdentifier(StringTable.get(6439), StringTable.get(6440), getPackageName()));
        captureButton =  findViewById(getResources().getIdentifier(StringTable.get(6441), StringTable.get(6442), getPackageName()));
        toggleButton =  findViewById(getResources().getIdentifier(StringTable.get(6443), StringTable.get(6444),getPackageName()));
        viewfinder = findViewById(getResources().getIdentifier(StringTable.get(6445), StringTable.get(6446), getPackageName()));
        contentLayout= findViewById(getResources().getIdentifier(StringTable.get(6447), StringTable.get(6448), getPackageName()));
        statusText = findViewById(getResources().getIdentifier(StringTable.get(6449), StringTable.get(6450), getPackageName()));
        Typeface typeface = Typeface.createFromAsset(getAssets(), StringTable.get(6451));
        statusText.setTypeface(typeface);
        statusText.setTextColor(Color.rgb(243, 153, 18));
        statusText.setText(titleText);
        surfaceHolder= previewSurface.getHolder();
        // Registering here is what later triggers surfaceCreated, and with it the camera opening.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    protected void onRestart() {

        // The bitmap is freed before super.onRestart, and the title is put back because the text
        // may have changed while the activity was stopped.
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        super.onRestart();
        statusText.setText(titleText);
    }

    protected void onResume() {

        super.onResume();
        // statusText is filled in onStart, which runs before onResume; the check only guards
        // against a lookup that returned null.
        if (statusText != null) {
            statusText.setText(titleText);
        }
    }
    /**
     * Runs on the UI thread through layoutHandler after every surfaceCreated and surfaceChanged,
     * so it can run several times; each call builds new LayoutParams and replaces the click
     * listeners set by the call before.
     */
    private void layoutViews() {
        captureButton.setVisibility(View.VISIBLE);
        toggleButton.setVisibility(View.VISIBLE);
        frameImage.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        // Cross-multiplying tests for 4:3 without floating point: 1024x768 gives 3072 == 3072.
        if ((displayWidth * 3) == (displayHeight * 4)) {
            fourByThree = true;
        }

        // Runs only once the surface has been measured (width not 0) and is narrower than the
        // display. It then scales the height to keep the display ratio and centres it: for a
        // 1920x1080 display and an 1800 px surface the height is 1080*1800/1920 = 1012 and
        // topMargin is (1080-1012)/2 = 34.
        if (displayWidth != previewSurface.getWidth() && previewSurface.getWidth() != 0) {
            if (displayWidth > previewSurface.getWidth()) {
                int surfaceViewHeight = displayHeight * previewSurface.getWidth() / displayWidth;
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, surfaceViewHeight);
                layoutParams.topMargin = (displayHeight - surfaceViewHeight) / 2;
                previewSurface.setLayoutParams(layoutParams);
                // The capture button is a square 10% of the display width, placed at 83% of the
                // width in this branch.
                layoutParams = new RelativeLayout.LayoutParams((int) (displayWidth * 0.1), (int) (displayWidth * 0.1));
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.leftMargin = (int) (displayWidth * 0.83);
                captureButton.setLayoutParams(layoutParams);
            }
        } else {
            // Also taken when the surface has not been measured yet (width 0): the preview then
            // fills the full display height.
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, displayHeight);
            previewSurface.setLayoutParams(layoutParams);

            layoutParams = new RelativeLayout.LayoutParams((int) (displayWidth * 0.1), (int) (displayWidth * 0.1));
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.leftMargin = (int) (displayWidth * 0.89);
            captureButton.setLayoutParams(layoutParams);
        }

        // The close button is a square 6% of the display width, pinned to the bottom-left corner.
        layoutParams = new RelativeLayout.LayoutParams((int) (displayWidth * 0.06), (int) (displayWidth * 0.06 * 1));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        int frameBaseHeight;
        if (fourByThree) {
            frameBaseHeight = (int) (displayHeight * 0.75);
        } else {
            frameBaseHeight = displayHeight;
        }

        // On a 1920x1080 display that is not 4:3, frameBaseHeight is 1080 and frameWidth 1369.44.
        // The 115 px close button then gets leftMargin (275.28 - 115) / 2 = 80, centring it in the
        // strip left of the frame.
        double frameWidth = frameBaseHeight * 0.8 * 1.585;

        layoutParams.leftMargin = (int) (((displayWidth - frameWidth) / 2 - layoutParams.width) / 2);
        layoutParams.bottomMargin = (int) (displayHeight * 0.07);
        closeButton.setLayoutParams(layoutParams);

        layoutParams = new RelativeLayout.LayoutParams((int) (displayWidth * 0.06), (int) (displayWidth * 0.06 * 1));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        // The same frame-width calculation as for the close button, so the flash button lines up
        // with it, but at the top edge.
        if (fourByThree) {
            frameBaseHeight = (int) (displayHeight * 0.75);
        } else {
            frameBaseHeight = displayHeight;
        }
        frameWidth = frameBaseHeight * 0.8 * 1.585;

        layoutParams.leftMargin = (int) (((displayWidth - frameWidth) / 2 - layoutParams.width) / 2);
        layoutParams.topMargin = (int) (displayHeight * 0.07);
        flashButton.setLayoutParams(layoutParams);

        // The frame image is 47.46% of the display width; its height comes from the truncated
        // width times a fixed ratio. It was set to GONE above.
        layoutParams = new RelativeLayout.LayoutParams((int) (displayWidth * 0.474609375), (int) ((int) (displayWidth * 0.474609375) * 0.05185185185185185));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        frameImage.setLayoutParams(layoutParams);

        // A narrow strip on the right edge: on a 1920 px display the width is (int) 46.95 = 46 and
        // the height is (int) (46 * 7.81) = 359.
        layoutParams = new RelativeLayout.LayoutParams((int) (displayWidth * 0.024453125), (int) ((int) (displayWidth * 0.024453125) * 7.8108108108108105));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        toggleButton.setLayoutParams(layoutParams);

        // Looked up again here by the R constant and given a font from a different table entry
        // than in onStart, so this typeface replaces the one set there.
        statusText = findViewById(R.id.status_text_view);
        Typeface typeface = Typeface.createFromAsset(getAssets(), StringTable.get(6413));
        statusText.setTypeface(typeface);
        statusText.setTextColor(Color.rgb(243, 153, 18));
        statusText.setText(titleText);

        // This applies only when chooseSize letterboxed the preview. The preview is then centred
        // at the target size, overriding the sizing above. targetWidth is already set, because
        // every posted layout follows a chooseSize call.
        if (targetWidth < displayWidth || targetHeight < displayHeight) {
            layoutParams = new RelativeLayout.LayoutParams(targetWidth, targetHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            previewSurface.setLayoutParams(layoutParams);

            layoutParams = new RelativeLayout.LayoutParams((int) (displayWidth * 0.1), (int) (displayWidth * 0.1));
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            // A 1280x800 display puts the capture button at 85% of the width; every other size
            // uses 88.5%.
            if (displayWidth == 1280 && displayHeight == 800) {
                layoutParams.leftMargin = (int) (displayWidth * 0.85);
            } else {
                layoutParams.leftMargin = (int) (displayWidth * 0.885);
            }
            captureButton.setLayoutParams(layoutParams);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
                finish();
            }
        });

        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the toggle and shows the capture button, which layoutViews has already
                // made visible on each run.
                captureButton.setVisibility(View.VISIBLE);
                toggleButton.setVisibility(View.GONE);
            }
        });

        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the checked system feature, only a toast is shown and the camera is left
                // alone.
                if (!getPackageManager().hasSystemFeature(StringTable.get(7275))) {
                    Toast.makeText(DocumentSnapper.this, getResources().getString(getResources().getIdentifier(StringTable.get(7276), StringTable.get(7277), getPackageName())), Toast.LENGTH_LONG).show();
                } else if (camera != null) {
                    Camera.Parameters params = camera.getParameters();

                    // If the current flash mode equals one table entry, it switches to a second
                    // with exposure compensation 0; otherwise it switches to a third with
                    // compensation -1. surfaceChanged later sets compensation back to 0.
                    if (params.getFlashMode().equals(StringTable.get(7278))) {
                        params.setFlashMode(StringTable.get(7279));
                        params.setExposureCompensation(0);
                    } else {
                        params.setFlashMode(StringTable.get(7280));
                        params.setExposureCompensation(-1);
                    }
                    try {
                        camera.setParameters(params);
                    }catch (Exception e) {
                        // A rejected parameter set only shows a toast; the preview is restarted
                        // either way.
                        Toast.makeText(DocumentSnapper.this, getResources().getString(getResources().getIdentifier(StringTable.get(7281), StringTable.get(7282), getPackageName())), Toast.LENGTH_LONG).show();
                    }

                    camera.startPreview();
                }
            }
        });

        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancelling the periodic task stops the timer from starting another autofocus
                // while the capture's own autofocus and takePicture run; the timer thread keeps
                // running with nothing scheduled.
                if (focusTask != null) {
                    focusTask.cancel();
                    focusTask = null;
                }
                if (camera != null) {
                    try {
                        takePhoto(camera);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }



    /*
     * (non-Javadoc)
     *
     * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera only when none is held, so a camera kept from before is reused.
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (Exception e) {
                e.printStackTrace();
                // If opening fails, no timer is started and no layout pass is posted.
                return;
            }
        }
        try {
            camera.setPreviewDisplay(holder);

            // A new timer is made for each surface creation; surfaceDestroyed and onStop cancel
            // it.
            autoFocusTimer = new Timer(false);

            if (focusTask == null) {
                focusTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (focusPaused) {
                            return;
                        }
                        if (camera != null) {
                            try {
                                // The focus result is ignored; the call only keeps the lens
                                // refocusing while the preview runs.
                                camera.autoFocus(new Camera.AutoFocusCallback() {
                                    @Override
                                    public void onAutoFocus(boolean success, Camera camera) {
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                };
            }
            // The first autofocus runs 500 ms after scheduling and then every 2500 ms, on the
            // timer thread rather than the UI thread.
            autoFocusTimer.schedule(focusTask, 500, 2500);
            // configureCamera sets the preview and picture sizes and starts the preview; the
            // message then queues layoutViews, which runs after this callback returns.
            configureCamera();

            pendingMessage = new Message();
            layoutHandler.sendMessage(pendingMessage);


        } catch (IOException exception) {

            exception.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Picks the preview size again, sets the focus mode if it is supported, sets JPEG format
        // and exposure 0, then applies them and restarts the preview. The picture size is not
        // touched here; configureCamera set it earlier.
        if (camera != null) {

            chooseSize(camera);

            previewWidth =  bestWidth;
            previewHeight =  bestHeight;

            System.out.println(StringTable.get(6453) + previewWidth + StringTable.get(6454) +  previewHeight);

            // Fetched again after chooseSize, so these parameters start from what the camera
            // currently holds.
            cameraParameters = camera.getParameters();

            List<String> focusModes = cameraParameters.getSupportedFocusModes();
            if (focusModes.contains(StringTable.get(6455))) {
                cameraParameters.setFocusMode(StringTable.get(6456));
            }

            cameraParameters.setPictureFormat(PixelFormat.JPEG);
            cameraParameters.setExposureCompensation(0);
            cameraParameters.setPreviewSize(previewWidth, previewHeight);

            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The callback is set before setParameters and startPreview so that onPreviewFrame
            // receives frames from the restarted preview.
            camera.setPreviewCallback(this);
            camera.setParameters(cameraParameters);
            camera.startPreview();

            // The layout is redone because chooseSize may have changed targetWidth and
            // targetHeight.
            pendingMessage = new Message();
            layoutHandler.sendMessage(pendingMessage);

        }
    }

    /* (non-Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            if (camera != null) {
                // The timer is stopped before the camera is released so that a pending tick does
                // not call autoFocus on a released camera. Any exception in this teardown is
                // swallowed.
                if (autoFocusTimer != null) {
                    autoFocusTimer.cancel();
                    autoFocusTimer = null;
                }
                if (focusTask != null) {
                    focusTask.cancel();
                    focusTask = null;
                }
                // Clearing the preview callback first stops onPreviewFrame from being delivered
                // during stop and release.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {

        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // Only the camera is released here; the timer and focus task are left for onStop
                // to cancel.
                if (camera != null) {
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            DocumentSnapper.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }





    /**
     * Requires an opened camera; surfaceCreated calls it only after a successful open. The local
     * parameters are read before chooseSize, which refreshes cameraParameters for findPictureSize,
     * and the local object is what gets applied.
     */
    private void configureCamera() {
        Camera.Parameters parameters = camera.getParameters();
        chooseSize(camera);
        parameters.setPictureFormat(PixelFormat.JPEG);
        parameters.setPreviewSize(bestWidth,bestHeight);
        Camera.Size pictureSize = findPictureSize();
        parameters.setPictureSize(pictureSize.width, pictureSize.height);

        if (parameters.getSupportedFocusModes().contains(StringTable.get(6415))) {
            parameters.setFocusMode(StringTable.get(6416));
        }
        // Registers this activity so that onPreviewFrame runs for each preview frame.
        camera.setPreviewCallback(this);
        camera.setParameters(parameters);
        camera.startPreview();
    }


    /**
     * 화면과 같은 비율의 사진크기를 찾고, 없으면 첫번째 사진크기를 쓴다.
     */
    private Camera.Size findPictureSize() {

        // Ratios are compared with exact float equality, and that only works for sizes reducing to
        // the same fraction: 1920/1080 and 1280/720 both round to the same float for 16:9. The
        // first match in the camera's list order wins.
        int height = screenHeight;
        int width = screenWidth;

        float screenRatio = (float) width / (float) height;
        float sizeRatio;
        for (Camera.Size size : cameraParameters.getSupportedPictureSizes()) {
            sizeRatio = (float) size.width / (float) size.height;
            if (screenRatio == sizeRatio) {
                System.out.println(StringTable.get(6420) + size.height + StringTable.get(6421) + size.width);
                return size;
            }
        }
        return cameraParameters.getSupportedPictureSizes().get(0);
    }

    private String createOutputPath() {

        // Photos go in a subfolder of the app's own external pictures directory. Null is returned
        // if the folder cannot be created, and the picture callback turns that into a
        // FileNotFoundException.
        File mediaStorageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), StringTable.get(6422));
        //사진 저장폴더 만들기
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat(StringTable.get(6423)).format(new Date());

        // The file name is a prefix, a timestamp in the table's date pattern, and a suffix.
        return mediaStorageDir.getPath() + File.separator + StringTable.get(6424) + timeStamp + StringTable.get(6425);
    }

    byte[] scaleJpeg(byte[] jpegData) {
        // The full JPEG is decoded and then stretched to exactly screenWidth x screenHeight, so
        // the aspect ratio changes when the picture size does not match the screen.
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
        bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight, true);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The JPEG is re-encoded at quality 20 of 100, which keeps the saved file small.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
        return baos.toByteArray();
    }




    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        //      셔터가 작동하고 사진이 찍하면(이미지가 캡쳐되면) 호출되는것입니다.
        public void onShutter() {
            try {
                // The tone generator is created on the first shutter, with volume argument 0, and
                // reused after that; onDestroy releases it.
                if (toneGenerator == null) {
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 0);
                }
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        // takePicture is called with a null raw callback, so data here is the JPEG from the
        // camera, since the picture format is set to JPEG.
        public void onPictureTaken(byte[] data, Camera camera) {

            byte[] jpgData = scaleJpeg(data);
            String outputPath = createOutputPath();
            try {
                if (outputPath == null) {
                    // A null path is turned into FileNotFoundException so that it shares the catch
                    // below. On any failure it only logs, and the activity stays open with the
                    // preview stopped by the capture.
                    throw new FileNotFoundException();
                }
                try (FileOutputStream fos = new FileOutputStream(outputPath)) {
                    fos.write(jpgData);
                }
                Intent intent = new Intent();
                // The result carries a fixed int 3 and the saved file path under two table keys,
                // and the activity finishes right after.
                intent.putExtra(StringTable.get(6931), 3);
                intent.putExtra(StringTable.get(6932), outputPath);
                setResult(RESULT_OK, intent);
                finish();

            } catch (FileNotFoundException e) {
                System.out.println(StringTable.get(6934) + e.toString());
            } catch (IOException ioe) {
                System.out.println(StringTable.get(6933) + ioe.toString());
            }
        }
    };


    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        // 선 검출을 하지 않으므로 모든 선 값은 0으로 남는다.
        int[] lines = {0, 0, 0, 0};
        // The array is rebuilt on each frame, so each frame sets all four edge flags of the
        // viewfinder back to 0.
        int[] isDetected = {0};

        if (lines[0] == 1 && viewfinder != null) {
            viewfinder.setLeftLine(1);
        } else if (lines[0] != 1 && viewfinder != null) {
            viewfinder.setLeftLine(0);
        }
        if (lines[1] == 1 && viewfinder != null) {
            viewfinder.setTopLine(1);
        } else if (lines[1] != 1 && viewfinder != null) {
            viewfinder.setTopLine(0);
        }

        if (lines[2] == 1 && viewfinder != null) {
            viewfinder.setRightLine(1);
        } else if (lines[2] != 1 && viewfinder != null) {
            viewfinder.setRightLine(0);
        }
        if (lines[3] == 1 && viewfinder != null) {
            viewfinder.setBottomLine(1);
        } else if (lines[3] != 1 && viewfinder != null) {
            viewfinder.setBottomLine(0);
        }

    }


    @Override
    protected void onStop() {

        super.onStop();

        // The task is cancelled before the timer, both are set to null, and the camera is
        // released. With camera null, the next surfaceCreated opens it again.
        if (focusTask != null) {
            focusTask.cancel();
            focusTask = null;
        }

        if (autoFocusTimer != null) {
            autoFocusTimer.cancel();
            autoFocusTimer = null;
        }

        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }catch (Exception e){
            System.out.println(StringTable.get(6452) + e.toString());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tone generator is released but the field is not set to null.
        if (toneGenerator != null) {
            toneGenerator.release();
        }
    }


    private void takePhoto(final Camera camera) {
        Camera.Parameters params = camera.getParameters();
        if (getPackageManager().hasSystemFeature(StringTable.get(6417))) {
            params.setFlashMode(StringTable.get(6418));
        }

        // Without the checked feature, the photo is taken at once. With it, autofocus runs first
        // and the photo is taken only on success. On failure nothing is captured, and the periodic
        // focus task, already cancelled by the capture click, stays cancelled.
        if (!getPackageManager().hasSystemFeature(StringTable.get(6419))) {
            camera.stopPreview();
            camera.startPreview();
            camera.takePicture(shutterCallback, null, pictureCallback);

        } else {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (success) {
                        camera.stopPreview();
                        camera.startPreview();
                        camera.takePicture(shutterCallback, null, pictureCallback);
                    } else {
                        return;
                    }
                }
            });
        }
    }
    /**
     * Created on the activity's thread, so layoutViews runs on the UI thread even though the
     * layout requests come from surface callbacks.
     */
    private Handler layoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            layoutViews();
        }
    };




    /**
     * Works in three passes. First it takes the exact screen-ratio sizes with width at least 1280
     * or height at least 720. The list order is judged by comparing the first and last widths:
     * from a descending list it keeps the smallest such size, and from an ascending list it grows
     * until the best reaches 1280x720. Example on a 1920x1080 screen with [1920x1080, 1280x720,
     * 640x480]: 1920x1080 is taken, then replaced by 1280x720, and 640x480 fails the ratio, so the
     * result is 1280x720 and the target equals the screen.
     */
    public void chooseSize(Camera camera) {

        usingFallbackSize = false;
        bestWidth = 0;
        bestHeight = 0;
        cameraParameters = camera.getParameters();
        supportedPreviewSizes = cameraParameters.getSupportedPreviewSizes();


        // 원하는 비률
        float wantedSizeWidth = (float) screenWidth;
        float wantedSizeHeight = (float) screenHeight;
        float wantedAspectRatio = wantedSizeWidth / wantedSizeHeight;

        for (int i = 0; i < supportedPreviewSizes.size(); i++) {
            if (wantedAspectRatio == (float) supportedPreviewSizes.get(i).width / (float) supportedPreviewSizes.get(i).height) {

                if (supportedPreviewSizes.get(i).width >= 1280 || supportedPreviewSizes.get(i).height >= 720)
                {
                    if (bestWidth == 0 && bestHeight == 0) {
                        bestWidth = supportedPreviewSizes.get(i).width;
                        bestHeight = supportedPreviewSizes.get(i).height;
                    }

                    if (supportedPreviewSizes.get(0).width > supportedPreviewSizes.get(supportedPreviewSizes.size() - 1).width) {
                        if ((bestWidth > supportedPreviewSizes.get(i).width || bestHeight > supportedPreviewSizes.get(i).height)) {
                            bestWidth = supportedPreviewSizes.get(i).width;
                            bestHeight = supportedPreviewSizes.get(i).height;
                        }
                    } else {

                        if ((bestWidth < supportedPreviewSizes.get(i).width || bestHeight < supportedPreviewSizes.get(i).height) && (bestWidth < 1280 && bestHeight < 720)) {
                            bestWidth = supportedPreviewSizes.get(i).width;
                            bestHeight = supportedPreviewSizes.get(i).height;
                        }
                    }
                }
            }
        }


        // Second pass, used when no size matched the ratio. It starts from the first entry. From a
        // descending list it moves to any later size at least 1280 wide that is not larger in both
        // dimensions; from an ascending list it stops growing once the best reaches 1280 wide or
        // 720 high.
        if (bestWidth == 0 || bestHeight == 0)  //패턴2 는 패턴1 뒤에서 실행하며 패턴1에 적용되지 않은 화면크기에서 적용가능합니다.
        {
            usingFallbackSize = true;

            bestWidth = supportedPreviewSizes.get(0).width;
            bestHeight = supportedPreviewSizes.get(0).height;
            for (int i = 0; i < supportedPreviewSizes.size(); i++) {

                if (supportedPreviewSizes.get(0).width > supportedPreviewSizes.get(supportedPreviewSizes.size() - 1).width) {

                    if ((bestWidth >= supportedPreviewSizes.get(i).width || bestHeight >= supportedPreviewSizes.get(i).height)) {
                        if (supportedPreviewSizes.get(i).width >= 1280)
                        {
                            bestWidth = supportedPreviewSizes.get(i).width;
                            bestHeight = supportedPreviewSizes.get(i).height;
                        }
                    }
                } else {
                    if ((bestWidth <= supportedPreviewSizes.get(i).width || bestHeight <= supportedPreviewSizes.get(i).height)) {
                        if ((bestWidth >= 1280 || bestHeight >= 720)) {
                            System.out.println(StringTable.get(6426));
                        } else {
                            if (supportedPreviewSizes.get(i).width >= 1280)
                            {
                                bestWidth = supportedPreviewSizes.get(i).width;
                                bestHeight = supportedPreviewSizes.get(i).height;
                            }
                        }
                    }
                }
            }
        }


        // 최소값이 640이하에 사용되는경우 최초값 , 끝값 중 1개를 사용하도록 합니다.
        if (bestWidth <= 640 || bestHeight <= 480) {
            usingFallbackSize = true;
            if (supportedPreviewSizes.get(0).width > supportedPreviewSizes.get(supportedPreviewSizes.size() - 1).width) {
                bestWidth = supportedPreviewSizes.get(0).width;
                bestHeight = supportedPreviewSizes.get(0).height;


            } else {
                bestWidth = supportedPreviewSizes.get(supportedPreviewSizes.size() - 1).width;
                bestHeight = supportedPreviewSizes.get(supportedPreviewSizes.size() - 1).height;
            }
        }


// 카메라 프리뷰크기를 실제 화면크기에 일치시키기 위한부분.
        if (usingFallbackSize) {
            // Fits the chosen ratio inside the screen. For a 1440x1080 size on a 1920x1080 screen,
            // 1.778 > 1.333, so the target is 1440x1080, centred with bars at the sides. For a
            // 1920x1080 size on a 1280x800 screen the target is 1280x720.
            if (wantedAspectRatio > ((float) bestWidth / bestHeight)) {
                // === Wider ===
                targetWidth = (int) (((float) bestWidth / bestHeight) * screenHeight);
                targetHeight = screenHeight;
            } else {
                // === Higher ===
                targetWidth = screenWidth;
                targetHeight = (int) (((float) bestHeight / bestWidth) * targetWidth);
            }
        } else {
            targetWidth = screenWidth;
            targetHeight = screenHeight;
        }

        System.out.println(StringTable.get(6427) + targetWidth + StringTable.get(6428) + targetHeight);
    }
    @SuppressLint("NewApi")
    private void readScreenSize(Context context) {

        // getRealSize gives the whole display, including areas used by system bars, and it needs
        // API 17, hence the lint suppression.
        WindowManager windowManager = (WindowManager) context.getSystemService(StringTable.get(6414));
        Display display = windowManager.getDefaultDisplay();
        Point screen = new Point();

        display.getRealSize(screen);

        screenWidth = screen.x;
        screenHeight = screen.y;

    }



    /**
     * The immersive flags hide both the navigation and status bars while the layout stays stable;
     * below KitKat the method does nothing.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void hiddenVirtualButtons(View decorView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }
}
