/*
 * Runs a full-screen landscape camera screen that shows a live preview with periodic autofocus. On
 * a capture tap it takes a JPEG, scales it to the screen size, recompresses it and saves it, then
 * returns the saved path as the activity result. onCreate reads the screen size and the hint from
 * the intent, and onStart binds the views and registers the surface callbacks. surfaceCreated
 * opens the camera, starts the autofocus timer and the preview, then posts a message whose handler
 * runs layoutViews. chooseBestPreviewSize picks the preview size and the fitted surface size that
 * layoutViews applies. The camera, timer and autofocus task are shared state, released in
 * surfaceDestroyed, onStop and on the back key.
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
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Camera.Size;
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

@SuppressWarnings("deprecation")
public class ScanWorkPermit extends Activity implements
                                            Camera.PreviewCallback,
                                            SurfaceHolder.Callback {

	/**
	 * Computed once when the class loads, from the external storage root with a table string
	 * appended.
	 */
	private static final String outputDirectory = 
			Environment.getExternalStorageDirectory().toString()+StringTable.get(456);

	private ToneGenerator toneGenerator;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Camera camera;
	/**
	 * Set to true in layoutViews when the layout is exactly 4:3 (1024x768: 1024*3 == 768*4 ==
	 * 3072) and never set back to false.
	 */
	private boolean fourByThreeRatio;
	private ImageButton backButton,
					    flashButton,
					    captureButton,
					    hideButton;
	private RelativeLayout rootLayout;
	RelativeLayout.LayoutParams layoutParams;
	private ImageView overlayImage;
	private ViewfinderView viewfinderView;
	private TextView hintText;
	/**
	 * Null when the intent carries no such extra; layoutViews then shows a string resource
	 * instead.
	 */
	private String hintMessage;
	/**
	 * Filled by readScreenSize during onCreate; used for ratio matching of preview and picture
	 * sizes, for picture scaling and for the fitted size.
	 */
	public int screenWidth,
					screenHeight;
	/**
	 * Copies of the screen size taken once in onCreate; every fractional size and margin in
	 * layoutViews is computed from these.
	 */
	private int layoutWidth,
					layoutHeight;
	/**
	 * Recycled and cleared in onRestart and onStop whenever it is non-null.
	 */
	private Bitmap cachedBitmap;
	private Timer timer;
	private TimerTask autoFocusTask;
	/**
	 * While true, the autofocus task returns without calling autoFocus.
	 */
	protected boolean paused;

	/**
	 * The size the preview surface should take so the chosen preview keeps its aspect ratio. Set
	 * by chooseBestPreviewSize; equals the screen size unless a fallback size was used.
	 */
	public int fittedWidth,fittedHeight;
	private int previewWidth,previewHeight;
	/**
	 * Output of chooseBestPreviewSize, reset to 0 at its start; inside it, 0x0 means no size has
	 * been picked yet.
	 */
	private int chosenWidth = 0,chosenHeight = 0;
	/**
	 * True when chooseBestPreviewSize could not keep a screen-ratio size of usable resolution,
	 * which makes the fitted size letterboxed.
	 */
	private boolean usingFallbackSize = false;
	private Message message;
	/**
	 * Both are refreshed by chooseBestPreviewSize. findPictureSize reads the parameters field, so
	 * chooseBestPreviewSize must run before it does.
	 */
	List<Camera.Size> previewSizes;
	Camera.Parameters parameters;

	/**
	 * Created on the main thread with the activity, so each message sent after the preview starts
	 * runs layoutViews on the UI thread with the latest fitted size.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			layoutViews();
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // requestWindowFeature must precede setContentView, otherwise the platform throws, so the
        // window setup comes first.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				 			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
	                			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Resolved by name at runtime; getIdentifier returns 0 when no such resource exists.
		int layout_id = 
				getResources().getIdentifier(StringTable.get(472), StringTable.get(473), getPackageName());
		DisplayMetrics displaymetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

	    setContentView(layout_id);
	    readScreenSize(this);
	    // Captured once; the layout is not recomputed from a later display size.
	    layoutWidth = screenWidth;
		layoutHeight = screenHeight;
		hintMessage = getIntent().getStringExtra(StringTable.get(474));
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Views are looked up by name on every onStart, so they are rebound when the activity
		// comes back after onStop.
		surfaceView = this.findViewById(
				getResources().getIdentifier(StringTable.get(475), StringTable.get(476), getPackageName()));
		overlayImage = this.findViewById(
				getResources().getIdentifier(StringTable.get(477), StringTable.get(478), getPackageName()));
		backButton = this.findViewById(
				getResources().getIdentifier(StringTable.get(479), StringTable.get(480), getPackageName()));
		flashButton = this.findViewById(
				getResources().getIdentifier(StringTable.get(481), StringTable.get(482), getPackageName()));
		captureButton = this.findViewById(
				getResources().getIdentifier(StringTable.get(483), StringTable.get(484), getPackageName()));
		hideButton = this.findViewById(
				getResources().getIdentifier(StringTable.get(485), StringTable.get(486), getPackageName()));
		viewfinderView = this.findViewById(
				getResources().getIdentifier(StringTable.get(487), StringTable.get(488), getPackageName()));
		rootLayout = this.
				findViewById(getResources().getIdentifier(StringTable.get(489), StringTable.get(490), getPackageName()));
		hintText = this.findViewById(
				getResources().getIdentifier(StringTable.get(491), StringTable.get(492), getPackageName()));
		Typeface typeface=Typeface.createFromAsset(getAssets(), 
				StringTable.get(493));
		hintText.setTypeface(typeface);
		hintText.setTextColor(Color.rgb(243, 153, 18));
		hintText.setText(hintMessage);

		// Adding this activity as callback is what starts camera opening, size selection and
		// release; the push-buffers type is ignored on newer platforms, where it is set
		// automatically.
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	protected void onRestart() {
		// Frees the bitmap memory before the activity returns to the screen.
		if(cachedBitmap != null){
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
		super.onRestart();
	}

    @Override
    protected void onResume()
    {
        super.onResume();
        // Refreshes the hint each time the activity returns to the foreground; the null guard
        // covers a failed view lookup.
        if(hintText!=null)
            hintText.setText(hintMessage);
    }

	/**
	 * Sizes and places the preview surface and controls as fractions of the layout size, then
	 * attaches the click listeners. The surface parameters can be set up to three times in one
	 * pass, and the last assignment wins: the fitted-size block near the end overrides the earlier
	 * ones.
	 */
	private void layoutViews()
	{
        captureButton.setVisibility(View.VISIBLE);
        hideButton.setVisibility(View.VISIBLE);

		overlayImage.setVisibility(View.GONE);
        rootLayout.setVisibility(View.VISIBLE);

		// Exact integer test, so 1280x960 matches (3840 == 3840) while 1280x959 does not.
		if( ( layoutWidth * 3 ) == ( layoutHeight * 4) )
		{
			fourByThreeRatio = true;
		}

		// Runs only once the surface has been measured (non-zero width) and its width differs from
		// the layout. For 1920x1080 with a 1440-wide surface, the height becomes 1080*1440/1920 =
		// 810 and the top margin (1080-810)/2 = 135.
		if(layoutWidth!=surfaceView.getWidth() && surfaceView.getWidth()!=0)
		{
			if(layoutWidth > surfaceView.getWidth())
			{
				// when different aspect ratio
				int surfaceViewHeight = layoutHeight*surfaceView.getWidth()/layoutWidth;
				layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, surfaceViewHeight);
				layoutParams.topMargin = (layoutHeight -surfaceViewHeight)/2;
				surfaceView.setLayoutParams(layoutParams);

                layoutParams = new RelativeLayout.LayoutParams((int) (layoutWidth * 0.1), (int) (layoutWidth * 0.1));
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.leftMargin = (int) (layoutWidth * 0.83);
                captureButton.setLayoutParams(layoutParams);
			}

		}else{

			// Otherwise the surface takes the full layout height, and the capture button sits at
			// 89% of the width.
			layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight);
			surfaceView.setLayoutParams(layoutParams);

            layoutParams = new RelativeLayout.LayoutParams((int) (layoutWidth * 0.1), (int) (layoutWidth * 0.1));
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.leftMargin = (int) (layoutWidth * 0.89);
            captureButton.setLayoutParams(layoutParams);
		}

		// The back button is a square 6% of the width wide. Its left margin centres it in the
		// strip left of a centred box 0.8*h*1.585 wide. For 1920x1080: box 1369.44, strip
		// (1920-1369.44)/2 = 275.28, button 115, margin (275.28-115)/2 → 80.
		layoutParams = new RelativeLayout.LayoutParams((int)(layoutWidth*0.060), (int)(layoutWidth*0.060*1));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		// In 4:3 the box uses (int)(h*0.75) instead of h. For 1024x768: 576*0.8*1.585 = 730.368,
		// strip 146.816, button 61, margin → 42.
		if(fourByThreeRatio)
		{
			layoutParams.leftMargin = (int)((((layoutWidth-((int)(layoutHeight*0.75)* 0.8 * 1.585))/2)-(int)(layoutWidth*0.060*1))/2);
		}
		else
		{
			layoutParams.leftMargin = (int)((((layoutWidth-(layoutHeight* 0.8 * 1.585))/2)-(int)(layoutWidth*0.060*1))/2);
		}

		layoutParams.bottomMargin = (int)(layoutHeight*0.07);
		backButton.setLayoutParams(layoutParams);

		// The flash button uses the same horizontal position as the back button, mirrored to the
		// top edge with a 7% top margin.
		layoutParams = new RelativeLayout.LayoutParams((int)(layoutWidth*0.060), (int)(layoutWidth*0.060*1));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        if (fourByThreeRatio) {
            layoutParams.leftMargin = (int) ((((layoutWidth - ((int) (layoutHeight * 0.75) * 0.8 * 1.585)) / 2) - (int) (layoutWidth * 0.060 * 1)) / 2);
        }
        else {
            layoutParams.leftMargin = (int) ((((layoutWidth - (layoutHeight * 0.8 * 1.585)) / 2) - (int) (layoutWidth * 0.060 * 1)) / 2);
        }

		layoutParams.topMargin = (int)(layoutHeight*0.07);
		flashButton.setLayoutParams(layoutParams);

		// A thin centred strip: for width 1920 it is (int)911.25 = 911 wide and
		// (int)(911*0.0518...) = 47 high.
		layoutParams = new RelativeLayout.LayoutParams((int)(layoutWidth*0.474609375), (int)((int)(layoutWidth*0.474609375)*0.05185185185185185));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		overlayImage.setLayoutParams(layoutParams);

		// A tall narrow button on the right edge: for width 1920 it is 46 wide and (int)(46*7.81)
		// = 359 high.
		layoutParams = new RelativeLayout.LayoutParams((int)(layoutWidth*0.024453125), (int)((int)(layoutWidth*0.024453125)*7.8108108108108105));
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		hideButton.setLayoutParams(layoutParams);

        // The hint view is looked up again on every layout pass; the fixed text shows only when
        // the intent gave no hint.
        hintText = this.findViewById(R.id.status_text_view);
        // Replaces the typeface set in onStart with one from a different table entry.
        Typeface typeface = Typeface.createFromAsset(getAssets(), StringTable.get(458));
        hintText.setTypeface(typeface);
        hintText.setTextColor(Color.rgb(243, 153, 18));
        hintText.setText(hintMessage != null ? hintMessage : getString(R.string.scan_work_permit_title));

        // True only after chooseBestPreviewSize fell back to a size whose ratio differs from the
        // screen's. On 1920x1080 with a 1280x960 fallback, the fitted size is 1440x1080 and the
        // surface is centred at that size.
        if (fittedWidth < layoutWidth || fittedHeight < layoutHeight )
		{
			// when different aspect ratio
            layoutParams = new RelativeLayout.LayoutParams(fittedWidth, fittedHeight);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			surfaceView.setLayoutParams(layoutParams);

            layoutParams = new RelativeLayout.LayoutParams((int) (layoutWidth * 0.1), (int) (layoutWidth * 0.1));
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            // A 1280x800 layout places the capture button at 85% of the width instead of 88.5%.
            if (layoutWidth == 1280 && layoutHeight == 800) {
                layoutParams.leftMargin = (int) (layoutWidth * 0.85);
            } else {
                layoutParams.leftMargin = (int) (layoutWidth * 0.885);
            }
            captureButton.setLayoutParams(layoutParams);

        }

		// layoutViews runs on every handler message; setOnClickListener replaces the previous
		// listener, so repeated passes leave one listener per button.
		backButton.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view)
					{

						ScanWorkPermit.this.finish();

					}
				});

		// Shows the capture button and hides this button itself.
		hideButton.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view)
					{
						captureButton.setVisibility(View.VISIBLE);
						hideButton.setVisibility(View.GONE);

					}
				});

		flashButton.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view)
					{
						// When the feature named by the table entry is missing, only a toast from
						// a runtime-resolved string is shown and the camera is untouched.
						if(!getPackageManager().hasSystemFeature(StringTable.get(3215)))
						{
							Toast.makeText(ScanWorkPermit.this,
                                    ScanWorkPermit.this.getResources()
                                            .getString(
                                                    ScanWorkPermit.this.getResources().getIdentifier(
                                                            StringTable.get(3216),
                                                            StringTable.get(3217),
                                                            ScanWorkPermit.this.getPackageName())),
                                    Toast.LENGTH_LONG).show();
						}
						else
						{
							if(camera != null)
							{
								Camera.Parameters params = camera.getParameters();
								// Toggles between two flash modes from the table, pairing one with
								// exposure compensation 0 and the other with -1.
								if(params.getFlashMode().equals(StringTable.get(3218)))
								{
									params.setFlashMode(StringTable.get(3219));
									params.setExposureCompensation(0);
								}
								else
								{
									params.setFlashMode(StringTable.get(3220));
									params.setExposureCompensation(-1);

								}

								// The platform's setParameters throws a RuntimeException when it
								// rejects a value; that is turned into a toast, and the preview is
								// restarted either way.
								try
								{
									camera.setParameters(params);
								}
								catch(Exception e)
								{
									Toast.makeText(ScanWorkPermit.this,
                                            ScanWorkPermit.this.getResources()
                                                    .getString(
                                                            ScanWorkPermit.this.getResources().getIdentifier(
                                                                    StringTable.get(3221),
                                                                    StringTable.get(3222),
                                                                    ScanWorkPermit.this.getPackageName())),
                                            Toast.LENGTH_LONG).show();
								}
								camera.startPreview();
							}
						}

					}
				});

		captureButton.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view)
					{
						// Stops the periodic autofocus calls so they no longer run alongside the
						// capture's own autofocus; the Timer thread itself stays alive until
						// surfaceDestroyed or onStop.
						if(autoFocusTask!=null)
						{
							autoFocusTask.cancel();
							autoFocusTask = null;
						}
						if(camera != null )
						{
							try
							{
								takePhoto(camera);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}

						}
					}
				});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens a camera only if none is held. If opening throws, it logs and returns with the
		// camera still null, so later callbacks that check for null skip their work.
		if(camera == null)
		{
			try {
				camera = Camera.open();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		try
		{
			camera.setPreviewDisplay(holder);
			// Wherever the task is cancelled it is also set to null, so a fresh task is built
			// here; scheduling a cancelled or already scheduled TimerTask throws
			// IllegalStateException.
			timer = new Timer();
			if(autoFocusTask==null){
				autoFocusTask = new TimerTask() {
					@Override
					public void run() {
						// Runs on the Timer's background thread; the result of each autofocus is
						// ignored.
						if(paused){
							return;
						}
						if(camera!=null){
			    			try {
			    				camera.autoFocus(new Camera.AutoFocusCallback() {
									@Override
									public void onAutoFocus(boolean success, Camera camera) {}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				};
			}
			// The first focus comes after 500 ms, then one every 2500 ms.
			timer.schedule(autoFocusTask, 500, 2500);
			startCameraPreview();
			// A new Message is made for each send because a Message still in the queue cannot be
			// sent again.
			message = new Message();
			handler.sendMessage(message);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Runs after surfaceCreated and on every surface format or size change. It picks the preview
	 * size again, which also recomputes the fitted size, reapplies the parameters and triggers
	 * another layout pass.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if(camera != null)
		{
			chooseBestPreviewSize(camera);
			previewWidth = chosenWidth;
			previewHeight = chosenHeight;

			System.out.println(StringTable.get(494)+previewWidth+StringTable.get(495)+previewHeight);

			parameters = camera.getParameters();
			List<String> camFocusMode = parameters.getSupportedFocusModes();
//		   		パラメータセッティング
			if (camFocusMode.contains(StringTable.get(496)))
			{
				parameters.setFocusMode(StringTable.get(497));
			}
			parameters.setPictureFormat(PixelFormat.JPEG);
			parameters.setExposureCompensation(0);
			// The size comes from getSupportedPreviewSizes via chooseBestPreviewSize, so it is
			// always one the camera lists.
			parameters.setPreviewSize(previewWidth, previewHeight); // Preview Window Size
		  	try
		  	{
		  		camera.setPreviewDisplay(this.surfaceHolder);
			}
		  	catch (IOException e)
			{
		  		e.printStackTrace();
			}


			camera.setPreviewCallback(this);

			camera.setParameters(parameters);
			camera.startPreview();
			message = new Message();
			handler.sendMessage(message);
		}
	}

	/**
	 * The timer and task are cancelled before release so no further autofocus calls are scheduled.
	 * The preview callback is cleared before stopPreview so no frame reaches onPreviewFrame after
	 * release. Any exception is swallowed.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try
		{
			if(camera!=null){
				if(timer!=null){
					timer.cancel();
					timer = null;
				}
				if(autoFocusTask!=null){
					autoFocusTask.cancel();
					autoFocusTask = null;
				}
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		}catch(Exception e){}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// On back, the camera is released here before finishing, and the event still goes to the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			try
			{
				if(camera!=null)
				{
					camera.setPreviewCallback(null);
					camera.stopPreview();
			        camera.release();
					camera = null;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called only from surfaceCreated with an open camera. The local parameters are read before
	 * chooseBestPreviewSize replaces the parameters field, which findPictureSize then reads.
	 */
	private void startCameraPreview()
	{
		Camera.Parameters parameters = camera.getParameters();

		chooseBestPreviewSize(camera);
		parameters.setPictureFormat(ImageFormat.JPEG);

		parameters.setPreviewSize(chosenWidth, chosenHeight);
		// Picks the picture size to match the screen ratio, so compressPicture's scale to screen
		// size keeps the proportions when a match exists.
		Size size = findPictureSize();
		parameters.setPictureSize(size.width, size.height);

		if (parameters.getSupportedFocusModes().contains(
				StringTable.get(462)) == true)
        	parameters.setFocusMode(StringTable.get(463));
		
		camera.setPreviewCallback(this);
		camera.setParameters(parameters);
		camera.startPreview();
	}

	/**
	 * Returns the first supported picture size whose aspect ratio equals the screen's,
	 * or the first supported picture size if none matches.
	 */
	private Size findPictureSize()
	{
		// Exact float comparison of the ratios. 3840x2160 matches a 1920x1080 screen because both
		// divide to the same float 1.7777778. If nothing matches, the first listed size is used.
		List<Size> sizeList = parameters.getSupportedPictureSizes();

		for (Size size : sizeList)
		{
			float screenRatio = (float) screenWidth / (float) screenHeight;
			float sizeRatio = (float) size.width / (float) size.height;
			if (screenRatio == sizeRatio)
			{
                System.out.println(StringTable.get(464) + size.height + StringTable.get(465) + size.width);
                return size;
			}

		}
		return parameters.getSupportedPictureSizes().get(0);
	}

	/**
	 * Builds a file path under the public Pictures directory, in a subfolder named by a table
	 * entry, from a prefix, a timestamp formatted with a table pattern, and a suffix. It returns
	 * null when the folder is missing and cannot be created.
	 */
	private static String createOutputFile()
	{
		File dir = new File
				(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						StringTable.get(466));
		if (!dir.exists() && !dir.mkdirs())
		{
			return null;
		}
		String date = new SimpleDateFormat(StringTable.get(467)).format(new Date());
		return dir.getPath() + File.separator + StringTable.get(468) + date + StringTable.get(469);
	}

	/**
	 * Decodes the full JPEG, scales it to exactly the screen size, for example 3840x2160 to
	 * 1920x1080 with filtering, and re-encodes it at JPEG quality 20.
	 */
	byte[] compressPicture(byte[] data) {
		Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
		image = Bitmap.createScaledBitmap(image, screenWidth, screenHeight, true);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 20, baos);// JPEG quality 20, written to baos
		return baos.toByteArray();
	}

	/**
	 * Called for every preview frame because setPreviewCallback(this) is registered. It pushes the
	 * four edge flags in line to the viewfinder with one setter per edge, using 1 and 0 as the two
	 * states.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		camera.getParameters();
		int line[] = {0, 0, 0, 0};
		int checkMode = 0;

        if(line[0] == 1)
        {
			if(viewfinderView != null)
				viewfinderView.setLeftLine(1);
        }
        else
        {
			if(viewfinderView != null)
				viewfinderView.setLeftLine(0);
        }

        if(line[1] == 1)
        {
			if(viewfinderView != null)
				viewfinderView.setTopLine(1);
        }
        else
        {
			if(viewfinderView != null)
				viewfinderView.setTopLine(0);
        }

        if(line[2] == 1)
        {
			if(viewfinderView != null)
				viewfinderView.setRightLine(1);
        }
        else
        {
			if(viewfinderView != null)
				viewfinderView.setRightLine(0);
        }

        if(line[3] == 1)
        {
			if(viewfinderView != null)
				viewfinderView.setBottomLine(1);
        }
        else
        {
			if(viewfinderView != null)
				viewfinderView.setBottomLine(0);
        }
	}

	/**
	 * Releases the timer, task, bitmap and camera. When the surface is created again after
	 * onStart, surfaceCreated reopens the camera.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		if(autoFocusTask!=null){
			autoFocusTask.cancel();
			autoFocusTask = null;
		}
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		if(cachedBitmap != null){
			cachedBitmap.recycle();
			cachedBitmap = null;
		}

		try
		{
			if(camera!=null)
			{
				camera.setPreviewCallback(null);
				camera.stopPreview();
		        camera.release();
				camera = null;
			}
		}
		catch(Exception e)
		{
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The tone generator exists only if a shutter beep was played.
		if(toneGenerator!=null){
			toneGenerator.release();
		}
	}

	private void takePhoto(Camera camera) {

		Camera.Parameters params = camera.getParameters();
		if (this.getPackageManager().hasSystemFeature(
				StringTable.get(459))) {
			params.setFlashMode(StringTable.get(460));
		}

		// When the device reports the feature named by the table entry, capture waits for
		// autofocus; if focusing fails, nothing is taken and the user must tap again.
		if (this.getPackageManager().hasSystemFeature(
				StringTable.get(461))) {
			camera.autoFocus(new Camera.AutoFocusCallback() {

				@Override
				public void onAutoFocus(boolean success, Camera camera) {

					if (success) {
						camera.stopPreview();
						camera.startPreview();
						camera.takePicture(shutterCallback, null, pictureCallback);
					}

				}
			});

		} else {
			camera.stopPreview();
			camera.startPreview();
			camera.takePicture(shutterCallback, null, pictureCallback);
		}

	}

	/**
	 * Plays a beep at the shutter moment. The generator is created lazily once and released in
	 * onDestroy; a failing constructor is only logged.
	 */
	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback()
	{
		@Override
		public void onShutter() {
			try {
				//系统回调，播放提示音
				if (toneGenerator == null)
					toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 0);
				toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Compresses the picture and writes it to a new file. It returns an int extra of 3 and the
	 * path under two table keys, then finishes. A null path throws FileNotFoundException, which is
	 * caught, so no result is set and the screen stays open.
	 */
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback()
	{
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			byte[] newdata = compressPicture(data);

			String outputPath = createOutputFile();
			try {
				if (outputPath == null) {
					throw new FileNotFoundException();
				}
				// try-with-resources closes the stream before the result is set, so the file is
				// complete when the caller reads it.
				try (FileOutputStream fos = new FileOutputStream(outputPath)) {
					fos.write(newdata);
				}

				Intent intent = new Intent();
				intent.putExtra(StringTable.get(2946), 3);
				intent.putExtra(StringTable.get(2947), outputPath);

				setResult(Activity.RESULT_OK, intent);
				finish();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Picks a preview size in up to three passes and then the fitted surface size. The list may be
	 * ordered either way; comparing the first and last widths decides which end holds the largest
	 * entry.
	 */
	public void chooseBestPreviewSize(Camera camera)
    {
		usingFallbackSize = false;
		int i;
		chosenWidth = 0;
		chosenHeight = 0;

		parameters = camera.getParameters();
		previewSizes = parameters.getSupportedPreviewSizes();
		float ratio = (float)screenWidth/(float)screenHeight;

		// First pass: among sizes with exactly the screen ratio, it keeps the smallest one not
		// below 1280x720 in both dimensions. On 1920x1080 with [1920x1080, 1280x720, 960x540],
		// 960x540 is skipped and 1280x720 wins.
		for(i = 0 ; i < previewSizes.size() ; i++)
        {
			if(ratio == (float)previewSizes.get(i).width/(float)previewSizes.get(i).height)
			{
				if(previewSizes.get(i).width < 1280 && previewSizes.get(i).height < 720)
                {
					continue;
				}

				if(chosenWidth == 0 && chosenHeight == 0)
				{
					chosenWidth = previewSizes.get(i).width;
					chosenHeight = previewSizes.get(i).height;
				}

                if(previewSizes.get(0).width > previewSizes.get(previewSizes.size()-1).width)
				{
					if(chosenWidth>previewSizes.get(i).width || chosenHeight>previewSizes.get(i).height)
					{
						chosenWidth = previewSizes.get(i).width;
						chosenHeight = previewSizes.get(i).height;
					}
				}else {
					// In ascending order, any kept size already has width ≥ 1280 or height ≥ 720,
					// so once a size is kept, later sizes are skipped and the first qualifying
					// size stays.
					if ((chosenWidth >= previewSizes.get(i).width && chosenHeight >= previewSizes.get(i).height) || chosenWidth >= 1280 || chosenHeight >= 720) {
						continue;
					}
					chosenWidth = previewSizes.get(i).width;
					chosenHeight = previewSizes.get(i).height;
				}
			}
		}

		// Second pass, when no ratio match qualified: it starts from the first entry and takes the
		// smallest size at least 1280 wide, ignoring the ratio. If no size is that wide, the first
		// entry remains.
		if(chosenWidth == 0 || chosenHeight == 0)
		{
			usingFallbackSize = true;
			chosenWidth = previewSizes.get(0).width;
			chosenHeight = previewSizes.get(0).height;

			for(i = 0 ; i < previewSizes.size() ; i++)
    		{
				if(previewSizes.get(0).width > previewSizes.get(previewSizes.size()-1).width)
				{
					if(chosenWidth>=previewSizes.get(i).width || chosenHeight>=previewSizes.get(i).height)
					{
						if(previewSizes.get(i).width < 1280)
						{
							continue;
						}
						chosenWidth = previewSizes.get(i).width;
						chosenHeight = previewSizes.get(i).height;
					}
				}else {
					if ((chosenWidth > previewSizes.get(i).width && chosenHeight > previewSizes.get(i).height) || chosenWidth >= 1280 || chosenHeight >= 720) {
						continue;
					}

					if (previewSizes.get(i).width < 1280) {
						continue;
					}
					chosenWidth = previewSizes.get(i).width;
					chosenHeight = previewSizes.get(i).height;
				}
			}
		}

		// Last resort: if the choice is 640 or less wide, or 480 or less high, it takes the
		// largest listed size, the first entry in descending order or the last in ascending order.
		if(chosenWidth <= 640 || chosenHeight <= 480)
        {
			usingFallbackSize = true;
			if(previewSizes.get(0).width > previewSizes.get(previewSizes.size()-1).width)
			{
				chosenWidth = previewSizes.get(0).width;
				chosenHeight = previewSizes.get(0).height;
			}
			else
			{
				chosenWidth = previewSizes.get(previewSizes.size()-1).width;
				chosenHeight = previewSizes.get(previewSizes.size()-1).height;
			}
		}

		// On a fallback, the screen dimension that limits is kept and the other is scaled by the
		// preview ratio. For a 1920x1080 screen with 1280x960, 1.777 > 1.333, so the height stays
		// 1080 and the width becomes 1440.
		if (usingFallbackSize)
		{
			if (ratio > (float)chosenWidth / (float)chosenHeight)
			{
				fittedHeight = screenHeight;
				fittedWidth = (int) (((float) chosenWidth / (float) chosenHeight) * (float) fittedHeight);
			} else {
				fittedWidth = screenWidth;
				fittedHeight = (int) (((float) chosenHeight / (float) chosenWidth) * (float) fittedWidth);
			}
		} else {
			fittedWidth = screenWidth;
			fittedHeight = screenHeight;
		}

		System.out.println(StringTable.get(470)+fittedWidth+StringTable.get(471)+fittedHeight);
    }

	/**
	 * getSize reports the area available to the app, which can exclude system decorations such as
	 * a navigation bar.
	 */
	@SuppressLint("NewApi")
	private void readScreenSize(Context context) 
	{  
		Display display = ((WindowManager)context.getSystemService(
				StringTable.get(457))).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
	}

	/**
	 * Sets immersive full-screen flags on the given view on KitKat and later; on earlier versions
	 * it does nothing.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)  
	public void hiddenVirtualButtons(View rootView)
	{  
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
	    {  
	        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  
	                | View.SYSTEM_UI_FLAG_FULLSCREEN
	                | View.SYSTEM_UI_FLAG_IMMERSIVE;  
	        rootView.setSystemUiVisibility(flags);  
	    }  
	}
}
