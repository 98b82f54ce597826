package copy.text.clipboard.professionalcopy.screenshot;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import copy.text.clipboard.professionalcopy.CopyActivity;
import copy.text.clipboard.professionalcopy.R;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import app.text.clipboard.professionalcopy.CopyNode;
import app.text.clipboard.professionalcopy.Utils;
import app.text.clipboard.professionalcopy.clicklistener.ScreenshotTextSuccessListener;
import app.text.clipboard.professionalcopy.clicklistener.ScreenshotCanceledListener;
import app.text.clipboard.professionalcopy.clicklistener.ScreenshotFailureListener;

/** This activity has a transparent theme and captures the Screen */
public class ScreenshotActivity extends AppCompatActivity {
    /** The number of frames to discard before using the Screenshot */
    private final static int frameSkip = 15;
    /** The MediaProjection connected to the System */
    public static MediaProjection projection;

    /** Whether the border should animate */
    public boolean animateBorder = true;
    /** Allows us to Ignore Frames before taking a Screenshot (start up delay) */
    public int frameCount = 0;
    /** The package that launched the capture, null if none was given */
    public String sourcePackage = null;

    public int ocrLanguage;
    
    /** Latest Screen Image */
    public Image latestImage = null;
    public RotationListener orientationListener;
    /** Handler for background operations */
    public Handler handler;
    public MediaProjectionManager projectionManager;
    public VirtualDisplay virtualDisplay;
    public ImageReader imageReader;
    public Display display;

    /**
     * lastRotation starts at 0, so starting in any other rotation rebuilds the display on the
     * first orientation event.
     */
    public int lastRotation, displayHeight, displayWidth, densityDpi;

    /** Configure the virtual Display */
    public final void setUpVirtualDisplay() {
        final Point displaySize = new Point();
        display.getRealSize(displaySize);
        displayWidth = displaySize.x;
        displayHeight = displaySize.y;
        // Sized to the real display, which the bitmap width and height in CleanupRunnable rely on.
        // At most two images can be held at once.
        imageReader = ImageReader.newInstance(displayWidth, displayHeight, PixelFormat.RGBA_8888, 2);
        // Callbacks go to handler, which is null until the OCR thread's looper is prepared.
        virtualDisplay = projection.createVirtualDisplay("screencap", displayWidth, displayHeight, densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                imageReader.getSurface(), null, handler);
        imageReader.setOnImageAvailableListener(new ImageListener(), handler);
    }

    /**
     * Collects frames from the ImageReader and stops the capture once enough frames were skipped
     */
    public class ImageListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // With frameSkip 15, the first 15 non-null frames are closed. The 16th stays open in
            // latestImage and stops the capture. Later callbacks return here.
            if (frameCount > frameSkip) {
                // We've reached our last frame, don't do anything
                return;
            }
            // Take a screenshot
            try {
                // Returns null when no new frame is ready, and null does not count toward
                // frameCount.
                latestImage = reader.acquireLatestImage();
                if (latestImage != null) {
                    frameCount ++;
                }
            } catch (Exception e) {
                // We got an error, report it
                e.printStackTrace();
            } finally {
                // Close any open Images, or stop once the last frame is kept
                if (frameCount <= frameSkip) {
                    if (latestImage != null) {
                        latestImage.close();
                    }
                } else {
                    // The kept frame is not closed here. CleanupRunnable closes it after
                    // converting it to a bitmap.
                    stopService();
                }
            }
        }
    }

    /** Prepares the Background OCR Thread */
    public class OcrThread extends HandlerThread {
        public OcrThread(String name) {
            super(name);
        }

        @Override
        public void onLooperPrepared() {
            super.onLooperPrepared();
            // handler is assigned only here, so it stays null until this thread's looper runs.
            // onBackPressed checks for that.
            handler = new Handler(this.getLooper());
        }
    }

    /** A Listener which monitors the orientation of the display and creates a new VirtualDisplay
     * when we change rotation modes */
    public class RotationListener extends OrientationEventListener {
        public RotationListener(final Context c) {
            super(c);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Check if rotation has changed
            final int rotation = display.getRotation();
            // Orientation events arrive continuously. Only a change of display rotation rebuilds,
            // which re-reads the real size so width and height swap.
            if (rotation != lastRotation) {
                lastRotation = rotation;
                // Re-create the virtual display
                try {
                    if(virtualDisplay != null) virtualDisplay.release();
                    // Detaches the old reader so its frames no longer reach ImageListener.
                    if(imageReader != null) imageReader.setOnImageAvailableListener(null, null);
                    setUpVirtualDisplay();
                }
                catch (Exception e) {
                    // We got an error, report it and give up
                    e.printStackTrace();
                }
            }
        }
    }

    /** Called when MediaProjection is shutdown, releases ImageReader */
    public class ProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            /** cleanup */
            class CleanupRunnable implements Runnable {
                @Override
                public void run() {
                    // Conditionally release our Virtual Display and ImageReader
                    if (virtualDisplay != null) virtualDisplay.release();
                    if (imageReader != null) imageReader.setOnImageAvailableListener(null, null);
                    if (orientationListener != null) orientationListener.disable();
                    // Runs on the handler thread, after the projection has stopped delivering
                    // frames.
                    projection.unregisterCallback(ProjectionCallback.this);

                    // Now that we're done capturing the image, do our OCR step
                    try {
                        if (latestImage != null) {
                            // Turn the latest Screenshot into a Bitmap
                            final android.media.Image.Plane[] planes = latestImage.getPlanes();
                            final ByteBuffer buffer = planes[0].getBuffer();
                            int pixelStride = planes[0].getPixelStride();
                            int rowStride = planes[0].getRowStride();
                            // Row padding is in bytes. Example: width 1080, pixelStride 4,
                            // rowStride 4352 gives padding 32, so the bitmap is 1080 + 8 = 1088
                            // pixels wide. The extra columns hold the padding, so the buffer size
                            // matches the bitmap's byte count.
                            int rowPadding = rowStride - pixelStride * displayWidth;

                            // create bitmap
                            final Bitmap bmp = Bitmap.createBitmap(displayWidth + rowPadding / pixelStride, displayHeight, Bitmap.Config.ARGB_8888);
                            bmp.copyPixelsFromBuffer(buffer);
                            // Do our ML Kit OCR
                            recognizeText(bmp, ocrLanguage);
                        }
                    } catch (Exception e) {
                        // We got an error, report it and give up
                        e.printStackTrace();
                    } finally {
                        // Close any open Images
                        if (latestImage != null) {
                            // Closed even if conversion or OCR setup throws. The bitmap holds its
                            // own copy of the pixels, so the asynchronous OCR does not need the
                            // image.
                            latestImage.close();
                        }
                        // Closed only after the kept image, which belongs to it, is done.
                        if (imageReader != null) imageReader.close();
                        // Nothing more runs on the OCR thread: its results go to the main thread.
                        Looper.myLooper().quitSafely();
                    }
                }
            }

            handler.post(new CleanupRunnable());
        }
    }

    /**
     * Runs the provided image through MLKit's OCR
     *
     * @param bitmap source image to be parsed
     */
    public final void recognizeText(final Bitmap bitmap,int ocrLanguage) {
        // Run it through MLKit
        final InputImage image = InputImage.fromBitmap(bitmap, 0);
        final TextRecognizer recognizer= TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
        Task<Text> task = recognizer.process(image);
        // Results are delivered on the main thread, so the listeners may show toasts and finish
        // the activity.
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new ScreenshotTextSuccessListener(this,bitmap));
        task.addOnCanceledListener(TaskExecutors.MAIN_THREAD, new ScreenshotCanceledListener(this,bitmap));
        task.addOnFailureListener(TaskExecutors.MAIN_THREAD, new ScreenshotFailureListener(this,bitmap));
        // The recognizer serves this one task and is closed when it is done.
        task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new OnCompleteListener<Text>() {
            @Override
            public void onComplete(Task<Text> doneTask) {
                recognizer.close();
            }
        });
    }

    /** on Success ocr gives the text block which is then processed to nodes of text
     *
     * @param text text block returned from OCR
     */
    public final void onTextRecognized(Text text) {
        // Process OCR completed successfully
        ArrayList<CopyNode> nodes;
        if(text!=null) {
            // Create a list of nodes from our result that are a similar format to the Nodes that we normally end up with
            final List<Text.TextBlock> blocks = text.getTextBlocks();
            nodes = new ArrayList<>(blocks.size());
            final int inset = Utils.dpToPx(ScreenshotActivity.this, 3);
            for (Text.TextBlock block : blocks) {
                final Rect bound = block.getBoundingBox();
                // A negative inset grows each box by 3dp on every side.
                bound.inset(-inset, -inset);
                String blockText = block.getText();
                if (blockText == null) blockText = "";
                nodes.add(new CopyNode(bound, blockText));
            }
        } else {
            nodes = new ArrayList<>(0);
        }

        // Return the list, falls through to finish();
        sendResult(nodes);
        // sendResult runs first. In this class it does nothing for an empty list.
        if(nodes.size() <= 0) {
            Toast.makeText(this, R.string.error_nothing_to_copy_ocr, Toast.LENGTH_LONG).show();
        }
        finish();
        overridePendingTransition(0,0);
    }

    public void sendResult(final ArrayList<CopyNode> nodes) {
        // Hand the nodes to the CopyActivity
        if(nodes.size() > 0) {
            // Only a non-empty result starts CopyActivity.
            final Intent scanIntent = new Intent(getApplicationContext(), CopyActivity.class);
            scanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Copies every extra of the launching intent. ocr_mode, copy_nodes and source_package
            // are then set over any copied values.
            scanIntent.putExtras(getIntent());
            scanIntent.putExtra("ocr_mode", true);
            // A null or foreign source package also gets CLEAR_TASK, so with NEW_TASK CopyActivity
            // starts in a fresh task.
            if (!"copy.text.clipboard.professionalcopy".equals(sourcePackage))
                scanIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            scanIntent.putParcelableArrayListExtra("copy_nodes", nodes);
            scanIntent.putExtra("source_package", sourcePackage);
            startActivity(scanIntent);
        }
    }

    /** Stops the service and projection when we're done using them */
    public final void stopService() {
        // The service is only started on P and above in onCreate, so it is only stopped there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final Intent serviceIntent = new Intent(ScreenshotActivity.this, ScreenshotService.class);
            stopService(serviceIntent);
        }
        // Stops on the handler thread. The stop triggers ProjectionCallback.onStop, which posts
        // cleanup to the same handler.
        handler.post(new ProjectionStopper(this));
    }

    /** Stops the MediaProjection */
    public class ProjectionStopper implements Runnable {
        public ProjectionStopper(final ScreenshotActivity act) {}
        @Override
        public void run() {
            if (projection != null) projection.stop();
        }
    }

    /** Update Screenshot UI when animation is active, animate the border of the screenshot */
    public class BorderAnimationListener implements ValueAnimator.AnimatorUpdateListener {
        public final GradientDrawable drawable;

        public BorderAnimationListener(final GradientDrawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // The animated value is a stroke width in dp, from 1 to 12.
            drawable.setStroke(Utils.dpToPx(ScreenshotActivity.this, (int) valueAnimator.getAnimatedValue()),
                    ScreenshotActivity.this.getResources().getColor(R.color.colorPrimaryDarkTransparent));
        }
    }

    // Receives the result of the screen capture permission request
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("PROFESSIONAL_COPY", "Result code = " + resultCode);
        // requestCode is not checked, because this activity makes only one request (code 0).
        projection = projectionManager.getMediaProjection(resultCode, data);
        if (projection != null) {
            // Store the Density of the Screen
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // densityDpi and display must be set before setUpVirtualDisplay, which reads both.
            densityDpi = metrics.densityDpi;
            // Store the Display Object
            display = getWindowManager().getDefaultDisplay();

            // Create the virtual Display
            setUpVirtualDisplay();

            // Create the Listener that will control VirtualDisplay rotation changes
            orientationListener = new RotationListener(this);
            // On devices that cannot detect orientation, the virtual display is never rebuilt
            // after rotation.
            if(orientationListener.canDetectOrientation()) orientationListener.enable();

            // Let ProjectionCallback handle our disconnection cleanup
            projection.registerCallback(new ProjectionCallback(), handler);
        } else {
            // No projection was granted, fail nicely and gracefully
            stopService();
            // Lets FullScanScreenshotActivity broadcast an empty result. The base class ignores
            // it.
            sendResult(new ArrayList<>());
            Toast.makeText(this, R.string.screenshot_permission_error, Toast.LENGTH_LONG).show();
            finish();
            overridePendingTransition(0,0);
        }
    }

    @Override
    public void onDestroy() {
        // Without a capture no cleanup runs on the OCR thread to quit it, so it is quit here.
        if (handler != null && virtualDisplay == null) {
            handler.getLooper().quitSafely();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Without a handler, stopService could not post the projection stop.
        if(handler != null) {
            stopService();
        }
        super.onBackPressed();
        this.overridePendingTransition(0,0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the transparent theme applies when the window is created.
        setTheme(R.style.ScreenshotTransparentTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screenshot_overlay);

        final String triggerType = getIntent().getStringExtra("TRIGGER_TYPE");
        if("UC_NOTIFICATION_BUTTON_OCR".equals(triggerType)) {
            Utils.savePreference(getApplication(), "APP_DATA", "UC_ACCESSIBILITY_LAUNCH",triggerType);
        }
        // Fetch the source package from the provided intent extra
        sourcePackage = getIntent().getStringExtra("source_package");

        // Get user Language preferences
        ocrLanguage = getIntent().getIntExtra("ocr_language", -1);
        // -1 means the extra was absent. The preference is stored as a string with default "1",
        // and parseInt throws if it is not numeric.
        if(ocrLanguage == -1) {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            ocrLanguage = Integer.parseInt(sharedPreferences.getString("uc_ocr_language",Integer.toString(1)));
        }

        try {
            projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

            // Create handler thread for VirtualDisplay and OCR Callback
            new OcrThread("UC OCR Thread").start();

            // Lay out behind the system bars
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            // Start our Animator
            if(animateBorder) {
                // The stroke goes from 1 to 12 dp and back every 500 ms each way, without end.
                final ValueAnimator animator = ValueAnimator.ofInt(1, 12);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(500);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setRepeatMode(ValueAnimator.REVERSE);
                animator.addUpdateListener(new BorderAnimationListener((GradientDrawable) findViewById(R.id.screenshot_root).getBackground()));
                animator.start();
            }

            // On P and above, the foreground service runs before capture permission is requested.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                final Intent serviceIntent = new Intent(ScreenshotActivity.this, ScreenshotService.class);
                startForegroundService(serviceIntent);
            }
            // The user's answer arrives in onActivityResult.
            startActivityForResult(projectionManager.createScreenCaptureIntent(), 0);
        } catch(NoClassDefFoundError e) {
            // Report the failure and tell the user the system is too old
            FirebaseCrashlytics.getInstance().recordException(e);
            // Only NoClassDefFoundError is caught here. Other exceptions propagate.
            Toast.makeText(ScreenshotActivity.this, R.string.system_too_old_lollipop_problem, Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
