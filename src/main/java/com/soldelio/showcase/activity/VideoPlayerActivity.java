/*
 * Plays one video from a path passed in the starting intent and drives a custom control bar around
 * a VideoView. Two java.util.Timer tasks, started once the player is prepared, send messages to
 * the main-thread handler: one every second moves the seek bar and the elapsed and remaining time
 * labels, and one every half second shows the buffered percentage. A zoom animation uses a third
 * timer that steps the wrapper's margins by one pixel every 10 ms and posts each step to the same
 * handler. In cycle mode, after the bar reaches its end, a video that is no longer playing is
 * started again, and onDestroy stops the two playback timers and clears pending handler work.
 */
package com.soldelio.showcase.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.soldelio.showcase.utils.DateUtils;
import com.soldelio.showcase.utils.DrawableUtils;
import com.soldelio.showcase.utils.FileConsts;
import com.soldelio.showcase.utils.PreferenceHelper;
import com.soldelio.showcasecn.dev.R;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerActivity extends BaseActivity {

    private VideoView vv;
    private Button btnPlayOrPause;
    private Button btnCycle;
    private Button btnZoomInOrOut;
    private Button btnBack;

    private RelativeLayout mRlController;
    private RelativeLayout mRlVideoTitle;
    private RelativeLayout mRlVideoWrap;

    private TextView tvTimeStart;
    private TextView tvTimeEnd;
    private TextView tvVideoTitle;

    private RelativeLayout mMainPanel;

    private SeekBar seekBar;

    /**
     * Start delay and periods in milliseconds for the timers: progress ticks every 1000 ms and
     * buffer ticks every 500 ms.
     */
    private final int REFRESH_DELAY_TIME = 0;
    private final int REFRESH_TIME = 1000;
    private final int REFRESH_TIME_2 = 500;
    /**
     * Message codes the timer tasks send to handler: REFRESH_PROGRESS moves the main bar and the
     * time labels, and REFRESH_PROGRESS_2 moves the secondary (buffer) bar.
     */
    private final int REFRESH_PROGRESS = 1;
    private final int REFRESH_PROGRESS_2 = 2;

    /**
     * Both are null while stopped. The start methods create a timer only when the field is null,
     * so repeated starts never stack tasks, and the end methods reset the field to null so
     * playback can start them again.
     */
    private Timer mProTimer;
    private Timer mSecondTimer;

    /**
     * Keys of the intent extras read in init: TITLE fills the title label and FILE_PATH is parsed
     * as the video Uri.
     */
    public interface VideoParams {
        public final static String TITLE = "TITLE";
        public final static String FILE_PATH = "FILE_PATH";
    }

    /**
     * Shared-preferences key holding the wrapper's un-zoomed left margin, written by saveInitSize
     * only while nothing non-zero is stored.
     */
    private final String KEY_MARGIN = "MARGIN";
    //[0]vv total time [1]vv play time [2]vv not play time
    private String[] mVVTime = new String[3];

    private final int INIT = 0;
    private final int START = 1;
    private final int END = 2;

    /**
     * This is 3,600,000 ms; durations at or above it get an hours field in the time labels.
     */
    private final int ONE_HOUR = 1 * 60 * 60 * 1000;

    /**
     * Period in ms of one zoom step.
     */
    private final int REFRESH_TIME_ZOOM = 10;
    private Timer mZoomTimer;
    /**
     * Flips each time doZoom gets past its guard, before the direction is chosen.
     */
    private boolean isZoomOut = false;
    private boolean isCyclePlay = false;

    /**
     * Current wrapper margin in pixels, counted down to 0 to enlarge the video and back up to the
     * stored initial margin to shrink it. It starts at the stored value.
     */
    private int zoomMargin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_player);
        mapActivity.put("VideoPlayerActivity", this);
        init();
    }

    private void init() {
        mMainPanel = (RelativeLayout) findViewById(R.id.rl_main_video);
        mRlVideoTitle = (RelativeLayout) findViewById(R.id.rl_video_title);
        mRlVideoWrap = (RelativeLayout) findViewById(R.id.rl_vv_wrap);
        tvVideoTitle = (TextView) findViewById(R.id.tv_video_title);
        btnBack = (Button) findViewById(R.id.btn_video_back);
        btnCycle = (Button) findViewById(R.id.btn_video_cycle);
        mRlController = (RelativeLayout) findViewById(R.id.rl_video_seekbar_contorl);

        // Must run before zoomMargin is read just below, so that on the first launch the layout's
        // margin is already stored instead of the default 0.
        saveInitSize();

        zoomMargin = PreferenceHelper.getSharedPreferences(VideoPlayerActivity.this).getInt(KEY_MARGIN, 0);

        mMainPanel.setBackgroundDrawable(DrawableUtils.getInstance().getDrawableByInitName("video-bg", FileConsts.SKIN_IMG_DIR_NAME));

        // Assumes the intent carries extras; a missing title becomes an empty label.
        String title = getIntent().getExtras().getString(VideoParams.TITLE, "");
        tvVideoTitle.setText(title);

        String filePath = getIntent().getExtras().getString(VideoParams.FILE_PATH, "");
        Uri uri = Uri.parse(filePath);

        vv = (VideoView) findViewById(R.id.vv);
        vv.setVideoURI(uri);
        // Playback starts right away, but the timers start only in onPrepared, so the bar stays
        // still until the media is ready.
        vv.start();
        vv.requestFocus();

        tvTimeStart = (TextView) findViewById(R.id.tv_video_time_start);
        tvTimeEnd = (TextView) findViewById(R.id.tv_video_time_end);
        refreshVVTime();

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // True only while the user drags the thumb, so the setProgress calls the handler makes
            // each second do not feed back into seekTo.
            boolean isTouched = false;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startPorTimer();
                isTouched = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the progress timer during the drag so its ticks don't pull the thumb back
                // to the playing position; onStopTrackingTouch restarts it.
                endProTimer();
                isTouched = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (isTouched) {
                    // Progress is a 0-100 percentage: for a 200,000 ms video, progress 40 seeks to
                    // 40 * 0.01 * 200000 = 80,000 ms.
                    int currPos = (int) (progress * 0.01 * vv.getDuration());
                    vv.seekTo(currPos);
                    refreshVVTime();
                }
            }
        });

        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                startPorTimer();
                startSecondTimer();
            }
        });

        vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                endProTimer();
                endSecondTimer();
                // Returning false reports the error as not handled, which leaves VideoView's own
                // error handling to run.
                return false;
            }
        });

        vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                endProTimer();
                endSecondTimer();
                // The position no longer changes, so both timers stop, and the controls reappear
                // with the play icon so the user can start again.
                mRlController.setVisibility(View.VISIBLE);
                btnPlayOrPause.setBackgroundResource(R.drawable.video_play);
            }
        });

        mMainPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the panel toggles the control bar; any state other than GONE, including
                // INVISIBLE, hides it.
                if (mRlController.getVisibility() == View.GONE) {
                    mRlController.setVisibility(View.VISIBLE);
                } else {
                    mRlController.setVisibility(View.GONE);
                }
            }
        });

        btnPlayOrPause = (Button) findViewById(R.id.btn_play_or_pause);
        btnPlayOrPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starting also restarts both timers, which onCompletion or onError may have
                // stopped. Pausing leaves them running, so the bar just holds its position.
                if (vv != null && !vv.isPlaying()) {
                    vv.start();
                    vv.requestFocus();

                    startPorTimer();
                    startSecondTimer();

                    btnPlayOrPause.setBackgroundResource(R.drawable.video_pause);
                } else if (vv != null && vv.isPlaying()) {
                    vv.pause();
                    btnPlayOrPause.setBackgroundResource(R.drawable.video_play);
                }
            }
        });

        btnZoomInOrOut = (Button) findViewById(R.id.btn_zoom_in_or_out);

        btnZoomInOrOut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mZoomTimer != null) {
                    return;
                }
                // The icon follows isZoomOut before doZoom flips it: from the normal size (false)
                // the button shows zoom_out as the video grows, and from the enlarged size it
                // shows zoom_in again.
                if (isZoomOut) {
                    btnZoomInOrOut.setBackgroundResource(R.drawable.zoom_in);
                } else {
                    btnZoomInOrOut.setBackgroundResource(R.drawable.zoom_out);
                }
                doZoom();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnCycle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Either tap starts a video that is not playing, whether loop mode is being turned
                // on or off.
                if (vv != null && !vv.isPlaying()) {
                    vv.start();
                    vv.requestFocus();

                    startPorTimer();
                    startSecondTimer();

                    btnPlayOrPause.setBackgroundResource(R.drawable.video_pause);
                }

                isCyclePlay = !isCyclePlay;
                if (isCyclePlay) {
                    btnCycle.setBackgroundResource(R.drawable.icon_loop_play);
                } else {
                    btnCycle.setBackgroundResource(R.drawable.icon_loop_play_off);
                }
            }
        });
    }

    @Override
    public void updateLang() {
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        endProTimer();
        endSecondTimer();
        // Drops queued progress messages and delayed runnables so none of them touches the views
        // after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Reads duration and position in ms from the VideoView, then writes the played time to the
     * start label and the remaining time, prefixed with "-", to the end label. The total is kept
     * in mVVTime[0].
     */
    private void refreshVVTime() {
        int vvDuration = vv.getDuration();
        int hasPlayed = vv.getCurrentPosition();
        int notPlayed = vvDuration - hasPlayed;

        String timeFormat = "mm:ss";
        // All three strings share one format chosen from the duration: a 4,000,000 ms video is at
        // least ONE_HOUR and uses HH:mm:ss, while a 90,000 ms one uses mm:ss.
        if (vvDuration >= ONE_HOUR) {
            timeFormat = "HH:mm:ss";
        }
        mVVTime[0] = DateUtils.getFormatTimeStr(vvDuration, timeFormat);
        mVVTime[1] = DateUtils.getFormatTimeStr(hasPlayed, timeFormat);
        mVVTime[2] = "-" + DateUtils.getFormatTimeStr(notPlayed, timeFormat);

        tvTimeStart.setText(mVVTime[1]);
        tvTimeEnd.setText(mVVTime[2]);
    }

    /**
     * A stored 0 means nothing is stored, so the layout's left margin is read and saved; any
     * non-zero stored value is kept as it is.
     */
    private void saveInitSize() {
        int margin = 0;
        margin = PreferenceHelper
                .getSharedPreferences(VideoPlayerActivity.this)
                .getInt(KEY_MARGIN, 0);
        if (margin == 0) {
            margin = ((RelativeLayout.LayoutParams) mRlVideoWrap.getLayoutParams()).leftMargin;
            PreferenceHelper.saveToSharedPreferences(KEY_MARGIN, margin);
        }
    }

    /**
     * Animates the wrapper margins between the stored initial margin and 0 on a background timer.
     * zoomMargin chooses the direction, not isZoomOut: at the stored margin the margins shrink and
     * the video grows, and at 0 they grow back. Any other value starts nothing.
     */
    private void doZoom() {
        // A running animation blocks new clicks.
        if (mZoomTimer != null) {
            return;
        }

        isZoomOut = !isZoomOut;

        final int initMargin = PreferenceHelper
                .getSharedPreferences(VideoPlayerActivity.this)
                .getInt(KEY_MARGIN, 0);
        if (zoomMargin == initMargin) {

            // Title and control bar stay hidden for the whole enlarged state and come back only
            // when the reverse animation ends.
            mRlVideoTitle.setVisibility(View.GONE);
            mRlController.setVisibility(View.GONE);

            mZoomTimer = new Timer();
            mZoomTimer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {

                    // Runs on the timer thread. With a stored margin of 40 it takes 40 ticks,
                    // about 400 ms, to reach 0, and the clamp keeps the value from going negative.
                    zoomMargin--;
                    if (zoomMargin <= 0) {
                        zoomMargin = 0;
                    }

                    // Views may only change on the main thread, so each step is posted to handler
                    // carrying its own value.
                    handler.post(new ZoomRunnable(zoomMargin));

                    if (zoomMargin == 0) {
                        // Cancelling from inside the task stops further ticks, and clearing the
                        // field lets the zoom button work again.
                        mZoomTimer.cancel();
                        mZoomTimer = null;
                    }
                }
            }, REFRESH_DELAY_TIME, REFRESH_TIME_ZOOM);
        } else if (zoomMargin == 0) {

            mZoomTimer = new Timer();
            mZoomTimer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {

                    zoomMargin++;
                    // Clamps at the stored margin so the last step lands exactly on it and the
                    // stop check below matches.
                    if (zoomMargin >= initMargin) {
                        zoomMargin = initMargin;
                    }

                    handler.post(new ZoomRunnable(zoomMargin));

                    if (zoomMargin == initMargin) {

                        mZoomTimer.cancel();
                        mZoomTimer = null;

                        // Posted after the last ZoomRunnable, so the bars reappear once the
                        // margins are back.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                mRlVideoTitle.setVisibility(View.VISIBLE);
                                mRlController.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }, REFRESH_DELAY_TIME, REFRESH_TIME_ZOOM);
        }
    }

    /**
     * Created during activity construction on the main thread, so handleMessage and every runnable
     * posted here run on the UI thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case REFRESH_PROGRESS:

                    int duration = vv.getDuration();
                    // A float position makes the division below fractional instead of integer.
                    float currPos = vv.getCurrentPosition();

                    // Snaps the last second to the full length so the bar can reach 100. With a
                    // duration of 60,000 and a position of 59,200, the gap of 800 sets currPos to
                    // 60,000 and gives progress 100; position 30,000 gives 50.
                    if (duration - currPos <= 1000) {
                        currPos = duration;
                    }
                    float percent = currPos / duration;
                    int progress = (int) (percent * 100);
                    seekBar.setProgress(progress);

                    if (progress == 100) {
                        // After one more period, stops both timers and clears the bars. In loop
                        // mode, a video that is no longer playing is started again with fresh
                        // timers.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                endProTimer();
                                endSecondTimer();
                                seekBar.setProgress(0);
                                seekBar.setSecondaryProgress(0);
                                if (isCyclePlay && vv != null && !vv.isPlaying()) {
                                    vv.start();
                                    vv.requestFocus();

                                    startPorTimer();
                                    startSecondTimer();

                                    btnPlayOrPause.setBackgroundResource(R.drawable.video_pause);
                                }
                            }
                        }, REFRESH_TIME);
                    }

                    refreshVVTime();
                    break;
                case REFRESH_PROGRESS_2:
                    // Buffered share of the media, 0-100, shown as the secondary bar.
                    seekBar.setSecondaryProgress(vv.getBufferPercentage());
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Carries one margin value into the main thread, so each step applies the value it was created
     * with and not whatever zoomMargin holds when it runs.
     */
    private class ZoomRunnable implements Runnable {
        public int margin;

        public ZoomRunnable(int margin) {
            this.margin = margin;
        }

        @Override
        public void run() {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRlVideoWrap
                    .getLayoutParams();
            // All four sides take the same margin, so the video shrinks or grows evenly around its
            // center.
            lp.setMargins(margin, margin, margin, margin);
            mRlVideoWrap.setLayoutParams(lp);
        }
    }

    /**
     * Sends REFRESH_PROGRESS at once and then every REFRESH_TIME until endProTimer cancels it.
     */
    private void startPorTimer() {
        if (mProTimer == null) {
            mProTimer = new Timer();

            mProTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    Message msg = new Message();
                    msg.what = REFRESH_PROGRESS;
                    handler.sendMessage(msg);
                }
            }, REFRESH_DELAY_TIME, REFRESH_TIME);
        }
    }

    private void endProTimer() {
        if (mProTimer != null) {
            mProTimer.cancel();
            mProTimer = null;
        }
    }

    /**
     * Same pattern as startPorTimer, for REFRESH_PROGRESS_2 every REFRESH_TIME_2.
     */
    private void startSecondTimer() {
        if (mSecondTimer == null) {
            mSecondTimer = new Timer();

            mSecondTimer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = REFRESH_PROGRESS_2;
                    handler.sendMessage(msg);
                }
            }, REFRESH_DELAY_TIME, REFRESH_TIME_2);
        }
    }

    private void endSecondTimer() {
        if (mSecondTimer != null) {
            mSecondTimer.cancel();
            mSecondTimer = null;
        }
    }

}
