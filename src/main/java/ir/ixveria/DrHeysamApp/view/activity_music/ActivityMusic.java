/*
 * Plays one audio item through a shared PlayerManager, shows its title and counts, and lets the
 * user download, share or favourite it. onCreate reads the intent extras into fields that every
 * later step uses. init then looks in the download folder for a file named after the title plus
 * ".mp3"; if one is found, it plays that local path instead of the stream url. Player callbacks
 * start and stop a spinning cover and record a visit, while a media notification bound to the same
 * player offers play and pause. Library rows are reloaded on each resume into localbook, which the
 * favourite toggle reads.
 */
package ir.ixveria.DrHeysamApp.view.activity_music;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.ui.PlayerView;

import ir.ixveria.DrHeysamApp.R;
import ir.ixveria.DrHeysamApp.helper.CallBacks;
import ir.ixveria.DrHeysamApp.helper.Constant;
import ir.ixveria.DrHeysamApp.helper.ImageHelper;
import ir.ixveria.DrHeysamApp.helper.PlayerManager;
import ir.ixveria.DrHeysamApp.helper.ToastHelper;
import ir.ixveria.DrHeysamApp.model.BookModel;
import ir.ixveria.DrHeysamApp.model.db.DB;
import ir.ixveria.DrHeysamApp.model.net.DownloadManager;
import ir.ixveria.DrHeysamApp.model.struct.StBook;
import ir.ixveria.DrHeysamApp.view.activity_main.ActivityMain;

import java.io.File;
import java.util.ArrayList;

/**
 * Registered as the player listener in init, and also implements the download progress callbacks
 * that drive the same dialog as the PRDownloader path.
 */
public class ActivityMusic extends AppCompatActivity implements CallBacks.playerCallBack, DownloadManager.OnProgressDownloadListener {
    private PlayerControlView controlView;
    private LinearLayout lnrDownload;
    /**
     * Library row whose id equals this item's id and whose type is 1, or a fresh StBook when none
     * matches; it is replaced on every select result.
     */
    private StBook localbook;
    private DownloadManager dlm;
    private ProgressDialog downloadDialog;
    private ImageView circleImageView;
    private String title = "";
    private String fileExt = "";
    private String url = "";
    /**
     * Filled only as a side effect of isDownloaded finding the file.
     */
    private String localUrl = "";
    private int id;
    private String catImage;
    /**
     * A value of 1 hides lnr_tt and skips loading the cover from catImage.
     */
    private int localPlay;
    private String downloads;
    private String plays;
    private RotateAnimation rotateAnimation;
    /**
     * Id of the running PRDownloader request, which the dialog's Cancel button uses to stop it.
     */
    private int prdownloadId = 0;
    /**
     * Byte count from the "size" extra, or 0 when it is absent, in which case progress falls back
     * to the downloader's own total.
     */
    private int fileSize = 0;
    private PlayerView playerView;
    private PlayerManager playerManager;
    /**
     * Static so that a new screen can unbind the notification manager created by an earlier one
     * before building its own.
     */
    private static PlayerNotificationManager playerNotificationManager;
    /**
     * Id of the notification channel; the notification itself uses id 1080.
     */
    private static final String CHANNEL_ID = "1300";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);

        // Must run before init, which reads title, url, catImage and localPlay.
        initIntentData();


        init();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the library on every resume so that localbook and the favourite icon follow
        // database changes made elsewhere.
        retrieveLibraryBooks(id);
    }

    private void initIntentData() {
        // Missing extras leave id and localPlay at 0 and the string fields null.
        id = getIntent().getIntExtra("id", 0);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        catImage = getIntent().getStringExtra("catImg");
        downloads = getIntent().getStringExtra("downloads");
        plays = getIntent().getStringExtra("plays");
        localPlay = getIntent().getIntExtra("local", 0);
        // The long is cast to int, so sizes above Integer.MAX_VALUE wrap around.
        fileSize = (int) getIntent().getLongExtra("size", 0);
        Log.i("FAAAR", "" + fileSize);

    }

    private void setupViews() {
        if (localPlay == 1) {
            findViewById(R.id.lnr_tt).setVisibility(View.GONE);
        }
    }

    private void init() {


        // PlayerManager hands back a shared instance, so the player is not owned by this activity.
        playerManager = PlayerManager.getSharedInstance(this);
        controlView = findViewById(R.id.control_view);
        circleImageView = findViewById(R.id.circle_img);
        lnrDownload = findViewById(R.id.lnr_download);

        if (localPlay == 0) ImageHelper.load(this, catImage, circleImageView);

        // The dialog is built first because downloadAudio's start callback calls show on it.
        lnrDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new BookModel().updateBookDownload(id, 1);
                initProgressDialog(100);
                downloadAudio(url);
            }
        });

        findViewById(R.id.lnr_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareFile();
            }
        });

        findViewById(R.id.lnr_fav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFav();
            }
        });


        TextView txt_name = findViewById(R.id.tv_name);
        txt_name.setText(title);

        TextView txt_plays = (TextView) findViewById(R.id.plays);
        TextView txt_downloads = (TextView) findViewById(R.id.tv_downloads);

        // Concatenating with "" turns a missing extra into the text "null".
        txt_plays.setText("" + plays);
        txt_downloads.setText("" + downloads);

        playerManager.setPlayerListener(this);

        // Switching url to the local path also changes what the notification intent and the
        // library insert store.
        if (isDownloaded()) url = localUrl;
        // An empty string is passed to playStream when url is null.
        playerManager.playStream(url == null ? "" : url);

        // The control view and the notification both drive the player owned by playerManager.
        controlView.setPlayer(playerManager.getPlayerView().getPlayer());

        setupNotification();

        setupViews();

        // The folder is scanned a second time here; a local file hides the download button and
        // swaps the cover for a generic icon.
        if (isDownloaded()) {
            lnrDownload.setVisibility(View.GONE);
            circleImageView.setImageResource(R.drawable.ic_audio);
        }

    }

    private void setupNotification() {
        try {
            // The previous screen's notification is unbound, so the shared player keeps one.
            if (playerNotificationManager != null) playerNotificationManager.setPlayer(null);
            // Any exception during setup is swallowed, so the screen still plays without a
            // notification.
            playerNotificationManager = PlayerNotificationManager.createWithNotificationChannel(
                    this,
                    CHANNEL_ID,
                    R.string.app_name,
                    1080,
                    new PlayerNotificationManager.MediaDescriptionAdapter() {

                        @Override
                        @Nullable
                        public String getCurrentContentTitle(Player player) {
                            // Returns no title; the item title appears as the content text
                            // instead.
                            return null;
                        }


                        @Override
                        @Nullable
                        public PendingIntent createCurrentContentIntent(Player player) {
                            // Tapping the notification reopens this screen with only id, url and
                            // title. localPlay and fileSize then take their defaults of 0, and the
                            // other string extras are null.
                            Intent intent = new Intent(getApplicationContext(), ActivityMusic.class);
                            intent.putExtra("id", id);
                            intent.putExtra("url", url);
                            intent.putExtra("title", title);

                            // Request code 100 with FLAG_UPDATE_CURRENT means each new screen's
                            // extras overwrite the same pending intent.
                            return PendingIntent.getActivity(ActivityMusic.this, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);


                        }

                        @Override
                        @Nullable
                        public String getCurrentContentText(Player player) {
                            return title;
                        }

                        @Override
                        @Nullable
                        public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
                            // Decodes a fixed drawable synchronously and returns it, so the
                            // callback is never used.
                            return BitmapFactory.decodeResource(getResources(), R.drawable.ic_audio);
                        }


                    });
            playerNotificationManager.setColor(getResources().getColor(R.color.colorPrimary));

            playerNotificationManager.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            playerNotificationManager.setUsePlayPauseActions(true);
            playerNotificationManager.setOngoing(true);
            playerNotificationManager.setPlayer(playerManager.getPlayerView().getPlayer());

        } catch (Exception ignored) {
        }
    }

    /**
     * Flips the favourite flag for an existing library row, or inserts a new row when none
     * matched.
     */
    private void addFav() {
        retrieveLibraryBooks(id);

        if (localbook != null && localbook.id > 0) {
            // Passes the flipped flag: isFav 1 is written as 0, and any other value as 1.
            DB.Library.updateBookFileUrl(id, localbook.isFav == 1 ? 0 : 1, 1);

            // The toast and icon are chosen from the value before the flip, e.g. isFav 0 shows
            // "added" and the remove icon.
            if (localbook.isFav == 0) {
                Toast.makeText(this, getResources().getString(R.string.txt_toast_add_fav), Toast.LENGTH_SHORT).show();
                ((ImageView) findViewById(R.id.img_fav)).setImageResource(R.drawable.ic_del_favorite);
            } else {
                Toast.makeText(this, getResources().getString(R.string.txt_toast_rem_fav), Toast.LENGTH_SHORT).show();
                ((ImageView) findViewById(R.id.img_fav)).setImageResource(R.drawable.ic_add_favorite);
            }


        } else
            DB.Library.insertOneBook(id, title, "audio", "", url, 0, 1, 1, new DB.Library.OnLibraryInsertListener() {
                @Override
                public void onInsertFinished() {
                    Log.i("INSERT", "ok");
                }

                @Override
                public void onInsertFail() {
                    Log.i("INSERT", "no");
                }
            });


    }

    private void retrieveLibraryBooks(final int bookId) {
        DB.Library.selectLibraryBooks(new DB.Library.OnLibrarySelectListener() {
            @Override
            public void onLibrarySelectDataReceive(ArrayList<StBook> list) {
                initBookList(list, bookId);
            }

            @Override
            public void onLibrarySelectFail() {
            }
        });

    }

    /**
     * Builds a spin of 0 to 360 degrees around the centre, repeating forever at two seconds per
     * turn, and starts it on the cover.
     */
    private void rotateImage() {
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        circleImageView.startAnimation(rotateAnimation);
    }


    private void initBookList(ArrayList<StBook> list, int bookId) {
        // The fresh StBook keeps localbook non-null; addFav only treats it as a real row when its
        // id is above 0.
        localbook = new StBook();
        for (StBook item : list) {
            // When several rows match id and type 1, the last one wins. The icon is only ever set
            // to the remove state here, never reset.
            if (item.id != bookId || item.type != 1) continue;

            localbook = item;
            if (item.isFav == 1)
                ((ImageView) findViewById(R.id.img_fav)).setImageResource(R.drawable.ic_del_favorite);
        }

    }


    private void downloadAudio(String link) {


        // The file is named after the title plus the last four characters of url. For example,
        // ".../a.mp3" saves as title + ".mp3", and that name is what isDownloaded and shareFile
        // look for.
        prdownloadId = PRDownloader.download(link, Constant.rootPath, title + url.substring(url.length() - 4))
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        // Shows the dialog again on a resume; it was already shown by
                        // initProgressDialog.
                        downloadDialog.show();
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {

                        // Percentage of the size passed in the "size" extra, e.g. 2,500,000 of
                        // 10,000,000 bytes gives 25, or of the downloader's total when no size was
                        // passed (a screen reopened from the notification). The value is not
                        // clamped to 0..100.
                        int n = (int) (progress.currentBytes * 100.0f / (fileSize > 0 ? fileSize : progress.totalBytes));
                        downloadDialog.setProgress(n);
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // The toast uses ActivityMain's static activity as its context rather than
                        // this screen.
                        ToastHelper.showLongToast(ActivityMain.activity, R.string.download_finished);
                        downloadDialog.dismiss();
                        // Completion records the item in the library, but it does not switch
                        // playback to the new file during this visit.
                        addToDownloaded();
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        onDownloadFailed();
                    }
                });
    }

    private void shareFile() {
        if (isDownloaded()) {
            // Expects the shared file at rootPath, named after the title plus ".mp3". The
            // FileProvider authority string must match the provider declared for the app.
            File f = new File(Constant.rootPath + File.separator + title + ".mp3");
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(FileProvider.getUriForFile(this, "ir.ixveria.DrHeysamApp", f).toString()));
            startActivity(Intent.createChooser(intent, "share file with"));
        } else
            Toast.makeText(this, getResources().getString(R.string.txt_first_download_for_share), Toast.LENGTH_SHORT).show();
    }

    private boolean isDownloaded() {
        String path = Constant.rootPath;
        File directory = new File(path);
        // listFiles returns null when the folder is missing or cannot be read; both that case and
        // an empty folder count as not downloaded.
        File[] files = directory.listFiles();
        if (files == null || files.length == 0)
            return false;

        for (File mFile : files) {
            if (mFile.getName().equals(title + ".mp3")) {
                File file = mFile;
                // Stores rootPath and the file name joined with no separator added.
                localUrl = path + file.getName();
                return true;
            }

        }
        return false;
    }


    private void initProgressDialog(long fSize) {

        String content = getResources().getString(R.string.txt_doownloading);
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setMessage(content);

        // The dialog cannot be dismissed by back or an outside touch, so Cancel is the only way
        // out during a download.
        downloadDialog.setCancelable(false);
        downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancelling the dialog also cancels the PRDownloader request held in
                // prdownloadId.
                dialogInterface.cancel();
                PRDownloader.cancel(prdownloadId);
                ToastHelper.showLongToast(ActivityMain.activity, R.string.download_canceled);
            }
        });

        downloadDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClickOnItem(Integer pos) {
    }

    @Override
    public void onPlayingEnd() {
        try{
            // The try covers the case where playback ends before rotateImage ever created the
            // animation.
            rotateAnimation.cancel();

        }catch (Exception ignored){}
    }

    @Override
    public void onPlayingBegin() {
        // A visit is recorded each time playback begins, including when it resumes after a pause.
        new BookModel().updateBookVisit(id, 1);
        rotateImage();
    }

    @Override
    public void onPlayingPause() {
        try{
            rotateAnimation.cancel();
        }catch (Exception ignored){}
    }

    @Override
    public void onDownloadStart() {
        downloadDialog.show();
    }

    /**
     * Only the first argument is used, as the percentage shown in the dialog.
     */
    @Override
    public void onDownloading(int i, int i1, int i2) {
        downloadDialog.setProgress(i);
    }

    @Override
    public void onDownloadFinished(String filePath) {
        ToastHelper.showLongToast(ActivityMain.activity, getResources().getString(R.string.txt_download_finish));
        downloadDialog.dismiss();
        addToDownloaded();

    }

    /**
     * Writes the same library row that addFav inserts when the item is not yet in the library.
     */
    private void addToDownloaded() {

        DB.Library.insertOneBook(id, title, "audio", "", url, 0, 1, 1, new DB.Library.OnLibraryInsertListener() {
            @Override
            public void onInsertFinished() {
                Log.i("INSERT", "ok");
            }

            @Override
            public void onInsertFail() {
                Log.i("INSERT", "no");
            }
        });

    }

    @Override
    public void onDownloadFailed() {
        // Closes the dialog before reporting the error, so the user is not left behind a modal
        // that cannot be cancelled.
        downloadDialog.dismiss();
        ToastHelper.showLongToast(ActivityMain.activity, getResources().getString(R.string.txt_download_error));
    }

}
