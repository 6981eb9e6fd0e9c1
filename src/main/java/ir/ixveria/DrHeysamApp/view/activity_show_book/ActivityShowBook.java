/*
 * Shows one book's detail page and lets the user save, favourite, download, open, share and
 * comment on it. startRequest checks connectivity, asks BookModel for the book by the "bookId"
 * extra, and records a visit; the result comes back through onBookDataReceiveSuccess, which fills
 * the fields and views in initBook. Library state comes from the local DB through
 * retrieveLibraryBooks and initBookList into localbook, which the download and favourite handlers
 * read. The download button inserts the book into the local library, reports it to the server,
 * then either opens the stored file or downloads it (PDF through PRDownloader, EPUB through
 * DownloadManager) and opens it afterwards. Click handlers read fields that are filled only once
 * the server and DB callbacks have run.
 */
package ir.ixveria.DrHeysamApp.view.activity_show_book;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.folioreader.util.FolioReader;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import ir.ixveria.DrHeysamApp.R;
import ir.ixveria.DrHeysamApp.helper.Constant;
import ir.ixveria.DrHeysamApp.helper.ImageHelper;
import ir.ixveria.DrHeysamApp.helper.ToastHelper;
import ir.ixveria.DrHeysamApp.helper.Tools;
import ir.ixveria.DrHeysamApp.model.BookModel;
import ir.ixveria.DrHeysamApp.model.CommentModel;
import ir.ixveria.DrHeysamApp.model.FragmentLibraryModel;
import ir.ixveria.DrHeysamApp.model.PurchaseBookModel;
import ir.ixveria.DrHeysamApp.model.db.DB;
import ir.ixveria.DrHeysamApp.model.net.DownloadManager;
import ir.ixveria.DrHeysamApp.model.receiver.ConnectivityReceiver;
import ir.ixveria.DrHeysamApp.model.struct.StBook;
import ir.ixveria.DrHeysamApp.model.struct.StComment;
import ir.ixveria.DrHeysamApp.model.struct.StPurchaseBookStatus;
import ir.ixveria.DrHeysamApp.view.G;
import ir.ixveria.DrHeysamApp.view.activity_account.ActivityLogin;
import ir.ixveria.DrHeysamApp.view.activity_main.ActivityMain;
import ir.ixveria.DrHeysamApp.view.activity_main.home.ViewBookList;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Acts as the listener for four models: each model built with this activity reports back through
 * the matching callback below (book fetch, server library add, purchase check, comment add).
 */
public class ActivityShowBook extends AppCompatActivity implements BookModel.OnBookListener, FragmentLibraryModel.OnAddBookToServerLibraryListener, PurchaseBookModel.OnPurchaseBookListener, CommentModel.OnCommentListener {

    /**
     * The fields from here to priceRange are copied from the server book in initBook and read
     * later by the click handlers; before that they keep Java defaults.
     */
    private String title;
    private String image;
    private String downloadUrl;
    private String filePath;
    private String author;
    private long bookFileSize;
    private long bookPrice;
    private int priceRange;
    // store book id when user download book
    private int downloadingBookId;
    /**
     * The book of this page; onResume reloads its library state.
     */
    private int idbook;
    /**
     * Server id of the shown book, set in initBook and used by the download, favourite, purchase
     * and comment actions; it stays 0 until the book data arrives.
     */
    private int bookId;
    /**
     * This book's row in the local library. It is null until the first library reload reports
     * back, then rebuilt on each reload: the matching saved row, or an empty StBook when no row
     * with this id and type 0 exists.
     */
    private StBook localbook;
    /**
     * Shared by the add-to-library flow and by openOrDownload, which swaps it for downloadDialog
     * once a download starts.
     */
    private ProgressDialog waitDialog;

    /**
     * Kept as a field so the progress dialog's cancel button can stop a running EPUB download.
     */
    private DownloadManager dlm;
    private ProgressDialog downloadDialog;
    /**
     * Id returned by PRDownloader for the current PDF download; the cancel button pauses this id.
     */
    private int prdownloadId;


    /**
     * Both MIME types are compared with Tools.getMimeType results in the switches below; a type
     * matching neither falls through and nothing happens.
     */
    private final String FILE_TYPE_PDF = "application/pdf";
    private final String FILE_TYPE_EPUB = "application/epub+zip";

    private String purchaseSKU;

    boolean mIsPremium = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_book);


        // PRDownloader has to be initialized before downloadPdf calls PRDownloader.download.
        PRDownloader.initialize(getApplicationContext());

        // The listeners are attached before any data exists, so a tap before the book arrives acts
        // on default field values.
        initToolbar();
        initWaitDialog();

        initButtonAddToLibrary();
        initFav();
        initShareButton();
        initAddCommentButton();

        startRequest();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads library state each time the page returns to the front, so the button text and
        // favourite icon reflect downloads or saves done meanwhile. On first launch this runs
        // right after the reload that startRequest already started.
        retrieveLibraryBooks(idbook);

    }

    private void initShareButton() {
        // Each messenger target is tried only when its package is installed; otherwise a short
        // toast is shown and nothing is shared.
        findViewById(R.id.tv_telegram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAppAvailable("org.telegram.messenger")) {
                    share("org.telegram.messenger");
                } else {
                    Toast.makeText(ActivityShowBook.this, "Telegram not Installed", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.tv_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAppAvailable("com.whatsapp")) {
                    share("com.whatsapp");
                } else {
                    Toast.makeText(ActivityShowBook.this, "WhatssApp not Installed", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.tv_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null package leaves the send intent unrestricted, so the chooser lists every
                // app that accepts plain text.
                share(null);
            }
        });

    }

    /**
     * getPackageInfo throws NameNotFoundException for a missing package, so reaching the next line
     * means the app is installed. It is static and uses the global context from G rather than this
     * activity.
     */
    public static boolean isAppAvailable(String appName) {
        PackageManager pm = G.context.getPackageManager();
        boolean isAvailable = false;

        try {
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            isAvailable = true;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }

        return isAvailable;
    }

    /**
     * Builds a plain-text ACTION_SEND with the text from getShareText and wraps it in a chooser.
     * Any exception while building or starting it is caught and ignored, so the user sees no
     * message.
     */
    private void share(String app) {

        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");

            // With a package set, only that app's activities can receive the send; with null there
            // is no restriction.
            sendIntent.setPackage(app);
            sendIntent.putExtra(Intent.EXTRA_TEXT, getShareText());
            startActivity(Intent.createChooser(sendIntent, "Share with"));
        } catch (Exception e) {
        }
    }

    /**
     * The message is the share string, a newline, the book title, a blank line, the download
     * prompt, then the store address for this app on its own line.
     */
    private String getShareText() {
        StringBuilder msg = new StringBuilder();
        String clickHereToDownload = getString(R.string.txt_download_msg);
        msg.append(getString(R.string.txt_share));

        msg.append("\n");
        msg.append(title);

        msg.append("\n\n");
        msg.append(clickHereToDownload);
        msg.append("\nhttps://play.google.com/store/apps/details?id=ir.ixveria.DrHeysamApp");

        return msg.toString();
    }

    private void initFav() {
        findViewById(R.id.img_fav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the fields filled by initBook; the trailing 0 is the type argument of
                // AddToFav.
                AddToFav(bookId, title, author, image, downloadUrl, 0);
            }
        });
    }

    private void initToolbar() {
        // The toolbar title starts empty and is filled with the book title in initBook.
        TextView title = (TextView) findViewById(R.id.txtTitle);
        title.setText("");

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initNoNetViews() {
        findViewById(R.id.btnTryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry button runs the whole request again, including the connectivity check.
                startRequest();
            }
        });

        // The shared no-network layout also holds a library button, which this page hides.
        findViewById(R.id.btnMyLibrary).setVisibility(View.GONE);
    }

    /**
     * Offline, it shows the no-network view and returns without touching the intent. Online, it
     * shows the progress bar; the bar is hidden again by either book callback.
     */
    private void startRequest() {
        if (!ConnectivityReceiver.isConnected()) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            findViewById(R.id.noNetFragment).setVisibility(View.VISIBLE);
            initNoNetViews();

            return;
        }

        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        findViewById(R.id.noNetFragment).setVisibility(View.GONE);

        // Without extras nothing is requested, so the progress bar stays visible.
        if (getIntent().getExtras() != null) {
            // getInt returns 0 when the key is absent.
            int bookId = getIntent().getExtras().getInt("bookId");
            // requestBook reports back asynchronously through the listener methods; idbook is set
            // in the same pass so onResume reloads the right book.
            requestBook(bookId);
            visitBook(bookId);
            idbook = bookId;
            initAddMobBanner();
            retrieveLibraryBooks(bookId);
        }
    }

    /**
     * Fire-and-forget visit count; this BookModel has no listener, so success or failure is never
     * reported here.
     */
    private void visitBook(int bookId) {
        BookModel model = new BookModel();
        model.updateBookVisit(bookId, 0);
    }

    private void requestBook(int bookId) {
        // Passing this activity routes the reply to onBookDataReceiveSuccess or
        // onBookBookDataReceiveFail.
        BookModel model = new BookModel(this);
        model.getBook(bookId);
    }

    /**
     * Copies the server book into fields first, because the download, favourite, share and comment
     * handlers read them, then fills the header, size, description and the three lists.
     */
    private void initBook(StBook book) {
        this.bookId = book.id;
        this.image = book.image;
        this.downloadUrl = book.bookFile;
        this.filePath = book.filePath;
        this.bookFileSize = book.size;
        this.priceRange = book.priceRange;
        this.bookPrice = book.price;
        this.author = book.author;
        this.title = book.title;

        ImageHelper.load(this, this.image, (ImageView) findViewById(R.id.imgBook));
        ((TextView) findViewById(R.id.txtTitle)).setText(book.title);

        ((TextView) findViewById(R.id.tv_book_name)).setText(book.title);
        ((TextView) findViewById(R.id.tv_book_author)).setText(book.author);

        // The label is the size caption followed by Tools.createFileSize applied to the byte count
        // from the server.
        String size = getString(R.string.book_file_size) + Tools.createFileSize(bookFileSize);
        ((TextView) findViewById(R.id.tv_book_size)).setText(size);

        // Html.fromHtml(String) is deprecated from API 24, so newer devices use the overload with
        // FROM_HTML_MODE_COMPACT; a null description becomes empty text in both branches.
        if(Build.VERSION.SDK_INT< Build.VERSION_CODES.N){
            ((TextView) findViewById(R.id.tv_intro_book)).setText(Html.fromHtml(book.description!=null?book.description:""));
        }else{
            ((TextView) findViewById(R.id.tv_intro_book)).setText(Html.fromHtml(book.description!=null?book.description:"", Html.FROM_HTML_MODE_COMPACT));
        }


        // Each call appends new list views to the containers rather than replacing the old ones.
        initSameBook(book.sameBook, book.categoryId);
        initSeeTooBook(book.seeTooBook);
        initUserComment(book.comments);
    }

    private void initWaitDialog() {
        this.waitDialog = new ProgressDialog(this);
        this.waitDialog.setMessage(getResources().getString(R.string.dialog_wait));
        // Cancelable, so back dismisses it without stopping the work it covers.
        this.waitDialog.setCancelable(true);
    }

    private void initButtonAddToLibrary() {
        findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                waitDialog.show();
                // A logged-in user goes straight to addToLibrary; otherwise the wait dialog is
                // closed and the login screen opened, and the user has to tap again after logging
                // in.
                if (DB.User.isUserLogIn()) {
                    addToLibrary(bookId, title, author, image, downloadUrl, 0, 0);
                } else {
                    waitDialog.dismiss();
                    startActivity(new Intent(ActivityShowBook.this, ActivityLogin.class));
                }
            }
        });
    }

    private void initSameBook(ArrayList<StBook> sameBooks, int categoryid) {
        LinearLayout lnrSameBook = (LinearLayout) findViewById(R.id.lnrSameBook);
        // The category id goes into the fourth slot of ViewBookList; the see-too list passes
        // MORE_BUTTON_DONT_SHOW in the same slot instead.
        ViewBookList viewBookList = new ViewBookList(this, sameBooks, getResources().getString(R.string.txt_same_book), categoryid);
        lnrSameBook.addView(viewBookList.initList());
    }

    private void initSeeTooBook(ArrayList<StBook> seetoo) {
        LinearLayout lnrSameBook = (LinearLayout) findViewById(R.id.lnrSeeToo);
        ViewBookList viewBookList = new ViewBookList(this, seetoo, getResources().getString(R.string.txt_see_too), ViewBookList.MORE_BUTTON_DONT_SHOW);
        lnrSameBook.addView(viewBookList.initList());
    }

    private void initUserComment(ArrayList<StComment> comments) {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_user_comment);
        // Comments are stacked vertically in their original order.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        AdapterUserComment adapterUserComment = new AdapterUserComment(comments);
        recyclerView.setAdapter(adapterUserComment);
    }

    /**
     * Starts a cover download, inserts the book into the local library, and on a finished insert
     * reports it to the server and opens or downloads the file. isFav 1 takes a toast branch
     * instead of opening.
     */
    private void addToLibrary(int bookId, String title, String author, String image, String bookUrl, int isFav, int type) {

        // Covers are kept under the app's private data directory, in a book images folder.
        String localPathImage = "/data/data/" + getPackageName() + "/book images/";
        // The file name is the book id followed by the last four characters of the image URL, for
        // example id 12 and a URL ending in cover.jpg give 12.jpg. A URL shorter than four
        // characters makes substring throw.
        String imageFileName = bookId + image.substring(image.length() - 4);
        // download image
        new DownloadManager()
                .downloadPath(image)
                .savePath(localPathImage)
                .fileName(imageFileName)
                .download();

        DB.Library.insertOneBook(bookId,
                title,
                author,
                localPathImage + imageFileName,
                bookUrl,
                bookFileSize,
                1,
                0,
                new DB.Library.OnLibraryInsertListener() {
                    @Override
                    public void onInsertFinished() {
                        waitDialog.dismiss();

                        StBook book = new StBook();
                        book.id = bookId;
                        book.filePath = filePath;
                        book.bookFile = bookUrl;
                        book.size = bookFileSize;
                        book.type = 0;
                        downloadingBookId = bookId;
                        new FragmentLibraryModel(ActivityShowBook.this).addBookToServerToLibrary(DB.User.selectUser().email, bookId);

                        if (isFav == 1) {
                            Toast.makeText(ActivityShowBook.this, getResources().getString(R.string.txt_toast_add_fav), Toast.LENGTH_SHORT);
                        } else {
                            // A saved row with a bookFile other than "-1" is passed on as it is;
                            // otherwise the freshly built book gets filePath "-1", which makes
                            // openOrDownload take the download branch.
                            if (localbook.bookFile != null && !localbook.bookFile.equals("-1")) {
                                openOrDownload(localbook, ActivityShowBook.this);
                            }else{
                                book.filePath = "-1";
                                openOrDownload(book, ActivityShowBook.this);
                            }
                        }
                    }

                    @Override
                    public void onInsertFail() {
                        waitDialog.dismiss();

                        if (localbook.bookFile != null && !localbook.bookFile.equals("-1")) {
                            openOrDownload(localbook, ActivityShowBook.this);
                        }
                    }
                });


    }

    /**
     * Toggles the favourite flag of a book already in the local library, or inserts the book and
     * marks it as a favourite when it is not there yet.
     */
    private void AddToFav(int bookId, String title, String author, String image, String bookUrl, int type) {

        // Asks for a fresh library reload; the check below reads localbook as it stands when this
        // call returns.
        retrieveLibraryBooks(bookId);

        // Saved book: the flag is flipped in the DB, so isFav 1 writes 0, shows the removed toast
        // and restores the add icon, and 0 does the reverse. localbook keeps the old value until
        // the next reload.
        if (localbook != null && localbook.id > 0) {
            DB.Library.updateBookFileUrl(bookId, localbook.isFav == 1 ? 0 : 1, 0);
            if (localbook.isFav == 0) {
                Toast.makeText(ActivityShowBook.this, getResources().getString(R.string.txt_toast_add_fav), Toast.LENGTH_SHORT).show();
                ((ImageView) findViewById(R.id.img_fav)).setImageResource(R.drawable.ic_del_favorite);
            } else {
                Toast.makeText(ActivityShowBook.this, getResources().getString(R.string.txt_toast_rem_fav), Toast.LENGTH_SHORT).show();
                ((ImageView) findViewById(R.id.img_fav)).setImageResource(R.drawable.ic_add_favorite);
            }
            return;
        }

        // Not saved yet: it uses the same cover naming and insert as addToLibrary, but never opens
        // or downloads the file.
        String localPathImage = "/data/data/" + getPackageName() + "/book images/";
        String imageFileName = bookId + image.substring(image.length() - 4);
        // download image
        new DownloadManager()
                .downloadPath(image)
                .savePath(localPathImage)
                .fileName(imageFileName)
                .download();

        DB.Library.insertOneBook(bookId,
                title,
                author,
                localPathImage + imageFileName,
                bookUrl,
                bookFileSize,
                1,
                0,
                new DB.Library.OnLibraryInsertListener() {
                    @Override
                    public void onInsertFinished() {
                        waitDialog.dismiss();

                        StBook book = new StBook();
                        book.id = bookId;
                        book.filePath = filePath;
                        book.bookFile = bookUrl;
                        book.size = bookFileSize;
                        // Reloading after the insert fills localbook with the new row, so the next
                        // tap takes the toggle branch above.
                        retrieveLibraryBooks(bookId);

                        Toast.makeText(ActivityShowBook.this, getResources().getString(R.string.txt_toast_add_fav), Toast.LENGTH_SHORT).show();
                        ((ImageView) findViewById(R.id.img_fav)).setImageResource(R.drawable.ic_del_favorite);


                    }

                    @Override
                    public void onInsertFail() {
                        waitDialog.dismiss();
                    }
                });


    }

    @Override
    public void onBookDataReceiveSuccess(StBook book) {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        findViewById(R.id.bookContent).setVisibility(View.VISIBLE);

        initBook(book);
    }

    @Override
    public void onBookBookDataReceiveFail() {
        ToastHelper.showLongToast(this, R.string.error_get_data_from_server);
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        findViewById(R.id.noNetFragment).setVisibility(View.VISIBLE);
        initNoNetViews();
    }

    @Override
    public void onBookAddToServerLibrarySuccess() {

    }

    @Override
    public void onBookAddToServerLibraryFailed() {

    }


    /**
     * Shows the wait dialog and asks the server whether this user bought the book; the answer
     * arrives in onPurchaseBookStatus.
     */
    private void requestCheckPurchaseFromServber() {
        waitDialog.show();
        PurchaseBookModel model = new PurchaseBookModel(this);
        model.checkPurchaseBook(DB.User.selectUser().email, bookId);
    }

    @Override
    public void onPurchaseBookStatus(StPurchaseBookStatus status) {
        // A "pur" status ends here; any other status closes the wait dialog and starts the
        // purchase flow.
        if (isBookPurchased(status.status))
            return;

        waitDialog.dismiss();
        launchPurchaseFlow();
    }

    @Override
    public void onPurchaseBookFail() {

    }

    private boolean isBookPurchased(String status) {
        // Exact, case-sensitive comparison with the status string from the server.
        return status.equals("pur");
    }

    private void launchPurchaseFlow() {

    }

    private void showFailedPurchaseDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.purchase_failed)
                .setPositiveButton(R.string.logup_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .show();
    }

    /**
     * RC_REQUEST holds request code 100; TAG is the log tag used in onActivityResult.
     */
    static final int RC_REQUEST = 100;

    static final String TAG = "BILLING";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    }


    /**
     * Saves an order on the server; success moves on to consumeProduct, and each failure calls
     * this method again with the same arguments, so it keeps retrying until the server accepts.
     */
    private void requestAddPurchaseToServer(String email, int bookId, String orderId, long price) {
        PurchaseBookModel model = new PurchaseBookModel(this);
        model.addPurchase(email, bookId, orderId, price, new PurchaseBookModel.OnPurchaseAddToServerListener() {
            @Override
            public void onPurchaseAddToserverSuccess() {
                consumeProduct();
            }

            @Override
            public void onPurchaseAddToserverFailed() {
                requestAddPurchaseToServer(email, bookId, orderId, price);
            }
        });

    }

    private void consumeProduct() {

    }

    private void consumeAsync() {
    }

    private void initAddCommentButton() {
        findViewById(R.id.btn_regist_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-out users are sent to login, and what they typed stays in the field.
                if (DB.User.isUserLogIn()) {
                    addComment();
                } else {
                    startActivity(new Intent(ActivityShowBook.this, ActivityLogin.class));
                }
            }
        });
    }

    private void addComment() {
        // Reads the form into the two fields below before validating, so validation and the
        // request see the same values.
        getUserDataForComment();
        if (validationData()) {
            requestAddComment(commentText, commentRate);
        }
    }

    /**
     * Filled by getUserDataForComment just before each submit, not kept in sync with the widgets.
     */
    private String commentText;
    private double commentRate;

    private void getUserDataForComment() {
        EditText commentEditText = (EditText) findViewById(R.id.ed_comment);
        commentText = commentEditText.getText().toString();

        AppCompatRatingBar ratingBar = findViewById(R.id.rating_bar);
        // The rating bar returns a float, which is widened to double here.
        commentRate = ratingBar.getRating();
    }

    private boolean validationData() {
        // getText().toString() never returns null, so in practice only an empty field is rejected;
        // text of spaces only passes.
        if (commentText == null || commentText.equals("")) {
            ToastHelper.showToast(ActivityShowBook.this, R.string.enter_comment_text);
            return false;
        }
        if (commentRate == 0) {

        }

        return true;
    }

    private void requestAddComment(String commentText, double commentRate) {
        // Hiding the submit button while the request runs prevents a second submit; both comment
        // callbacks show it again.
        findViewById(R.id.btn_regist_comment).setVisibility(View.GONE);
        findViewById(R.id.progressAddComment).setVisibility(View.VISIBLE);

        CommentModel commentModel = new CommentModel(this);
        commentModel.addComment(DB.User.selectUser().email, bookId, commentText, commentRate);
    }

    /**
     * Restores the button and hides the spinner; the text field is not cleared.
     */
    @Override
    public void onCommentAddSuccess() {
        findViewById(R.id.btn_regist_comment).setVisibility(View.VISIBLE);
        findViewById(R.id.progressAddComment).setVisibility(View.GONE);

        ToastHelper.showLongToast(ActivityShowBook.this, R.string.add_comment_success);
    }

    @Override
    public void onCommentAddFailed() {
        findViewById(R.id.btn_regist_comment).setVisibility(View.VISIBLE);
        findViewById(R.id.progressAddComment).setVisibility(View.GONE);
        ToastHelper.showLongToast(ActivityShowBook.this, R.string.add_comment_fail);
    }


    public void downloadBookFile(int bookId, String filePath) {
        // Chooses the downloader by the MIME type of the remote URL: PDF goes to PRDownloader,
        // EPUB to DownloadManager.
        String bookType = Tools.getMimeType(filePath);

        switch (bookType) {
            case FILE_TYPE_PDF:
                downloadPdf(bookId, filePath);
                break;
            case FILE_TYPE_EPUB:
                downloadEpub(bookId, filePath);
                break;
        }
    }

    /**
     * Offers the app details settings screen so the user can grant permissions by hand.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openSettings();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    private void openSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI for this app makes the settings screen open this app's own page; request
        // code 101 reaches onActivityResult, which only logs it.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    /**
     * Builds the same settings prompt as showSettingsDialog, with the settings intent written
     * inline.
     */
    public void openSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityShowBook.this);
        builder.setTitle("Required Permissions");
        builder.setMessage("This app require permission to use awesome feature. Grant them in app settings.");
        builder.setPositiveButton("Take Me To SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 101);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Builds but does not show the download dialog; the start callbacks of both downloaders show
     * it. Back does not close it, only the cancel button does.
     */
    private void initProgressDialog(long bookSize) {
        String downloadingText = getString(R.string.downloading_book);
        String size = Tools.createFileSize(bookSize);

        String downloadingMessage = downloadingText + " " + size;

        downloadDialog = new ProgressDialog(ActivityShowBook.this);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setMessage(downloadingMessage);
        downloadDialog.setCancelable(false);
        downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Cancel stops the EPUB manager if one exists and pauses the PDF id, whichever
                // download is actually running.
                if (dlm != null) {
                    dlm.stopDownlaod();
                }
                PRDownloader.pause(prdownloadId);
                // The toast uses the main activity's static reference as its context, as the
                // download callbacks below also do.
                ToastHelper.showLongToast(ActivityMain.activity, R.string.download_canceled);
            }
        });

    }

    /**
     * A filePath of "-1" means no local file yet, so the book is downloaded; any other value is
     * treated as a local path and opened.
     */
    public void openOrDownload(StBook bookinfo, AppCompatActivity activity) {
        // Fallback when called before onCreate built the wait dialog.
        if (waitDialog == null) {
            waitDialog = new ProgressDialog(activity);
        }

        // use local if exist
        if (bookinfo.filePath.equals("-1")) {
            waitDialog.show();
            initProgressDialog(bookinfo.size);
            downloadBookFile(bookinfo.id, bookinfo.bookFile);
        } else {
            // The opener is picked from the MIME type of the remote URL in bookFile, while the
            // file opened is the local path.
            switch (Tools.getMimeType(bookinfo.bookFile)) {
                case FILE_TYPE_PDF:
                    openPdf(bookinfo.filePath);
                    break;
                case FILE_TYPE_EPUB:
                    openEpub(bookinfo.filePath);
                    break;
            }

        }
    }

    // PDF support
    private void setupPermision(int bookId, String filePath) {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // check if all permissions are granted
                if (report.areAllPermissionsGranted()) {
                    downloadPdf(bookId, filePath);
                } else {
                    showSettingsDialog();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                showSettingsDialog();
            }
        }).check();
    }

    /**
     * Downloads an EPUB to external storage, saves the local path in the library row, reports the
     * download to the server and opens it.
     */
    private void downloadEpub(int bookId, String filePath) {
        String titlePrefix = "JohariApp";
        // The folder is a fixed subfolder at the root of external storage.
        String fileFolder = Environment.getExternalStorageDirectory().getPath() + "/" + titlePrefix + "/";
        // The file name is the book id plus the last five characters of the URL, for example id 7
        // and a URL ending in a.epub give 7.epub.
        String fileName = bookId + filePath.substring(filePath.length() - 5);
        this.downloadingBookId = bookId;

        dlm = new DownloadManager();
        dlm.downloadPath(filePath)
                .savePath(fileFolder)
                .fileName(fileName)
                .listener(new DownloadManager.OnProgressDownloadListener() {
                    @Override
                    public void onDownloadStart() {
                        // The wait dialog shown by openOrDownload gives way to the progress dialog
                        // once bytes start moving.
                        waitDialog.dismiss();
                        downloadDialog.show();
                    }

                    @Override
                    public void onDownloading(int percent, int downloaded, int total) {
                        downloadDialog.setProgress(percent);
                    }

                    @Override
                    public void onDownloadFinished(String path) {
                        // Saving the path before reloading the library means initBookList sees a
                        // real filePath and switches the button to the study text.
                        DB.Library.updateBookFileUrl(bookId, path);
                        retrieveLibraryBooks(bookId);
                        ToastHelper.showLongToast(ActivityMain.activity, R.string.download_finished);
                        downloadDialog.dismiss();
                        new BookModel().updateBookDownload(bookId, 0);
                        openEpub(path);
                    }

                    @Override
                    public void onDownloadFailed() {
                        downloadDialog.dismiss();
                        ToastHelper.showLongToast(ActivityMain.activity, R.string.download_failed);
                    }
                })
                .download();
    }

    /**
     * Downloads a PDF into Constant.rootPath through PRDownloader, then saves the path, reports
     * the download and opens the file.
     */
    private void downloadPdf(int bookId, String filePath) {
        String rootPath = Constant.rootPath;
        // The file name is the last path segment of the URL, for example .../files/book.pdf gives
        // book.pdf.
        String[] arr = filePath.split("/");
        String fileName = arr[arr.length - 1];


        // The returned id is kept so the progress dialog's cancel button can pause this download.
        prdownloadId = PRDownloader.download(filePath, rootPath, fileName)
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        // Fires on resume as well as on first start, each time swapping the wait
                        // dialog for the progress dialog.
                        waitDialog.dismiss();
                        downloadDialog.show();
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // The percentage uses the size reported by the server, not the response
                        // length: 2,500,000 of 10,000,000 bytes gives 25. A size of 0 makes the
                        // float division infinite, which the int cast turns into
                        // Integer.MAX_VALUE.
                        float totalProgress = (progress.currentBytes * (float) 100) / bookFileSize;
                        int progressTotal = (int) totalProgress;
                        downloadDialog.setProgress(progressTotal);
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {

                        // Rebuilt from the same folder and name passed to PRDownloader, so it
                        // points at the downloaded file.
                        String bookpath = rootPath + "/" + fileName;
                        // Save new file address
                        DB.Library.updateBookFileUrl(bookId, bookpath);

                        ToastHelper.showLongToast(ActivityMain.activity, R.string.download_finished);

                        downloadDialog.dismiss();

                        // Report the download to the server
                        BookModel model = new BookModel();
                        model.updateBookDownload(bookId, 0);

                        // Dispatches on the MIME type of the saved local path.
                        switch (Tools.getMimeType(bookpath)) {
                            case FILE_TYPE_PDF:
                                openPdf(bookpath);
                                break;
                            case FILE_TYPE_EPUB:
                                openEpub(bookpath);
                                break;
                        }
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        // Only closes the dialog and shows a toast; the library row keeps its old
                        // path, so the book still counts as not downloaded.
                        downloadDialog.dismiss();
                        ToastHelper.showLongToast(ActivityMain.activity, R.string.download_failed);
                    }
                });

    }

    /**
     * Percent-encodes only the file name part of a URL, with spaces as %20 instead of +. For
     * content URIs it takes the display name from the resolver; otherwise the last path segment.
     */
    private String encodeUrl(String url) throws UnsupportedEncodingException {
        Uri uri = Uri.parse(url);
        String fileName = null;

        if (Objects.equals(uri.getScheme(), "content")) {
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            }
        }

        if (fileName == null) {
            fileName = uri.getPath();
            int cut = Objects.requireNonNull(fileName).lastIndexOf('/');
            if (cut != -1) {
                fileName = fileName.substring(cut + 1);
            }
        }
        return url.replace(fileName, URLEncoder.encode(fileName, "UTF-8").replace("+", "%20"));
    }

    private void openEpub(String bookPath) {
        // FolioReader is started with the main activity's static reference, not this activity.
        new FolioReader(ActivityMain.activity).openBook(bookPath);
    }

    private void openPdf(String filePath) {
        // The path is wrapped in a FileProvider URI whose authority is the app package, and the
        // viewer gets temporary read and write access through the grant flags.
        File file = new File(filePath);
        File newFile = new File(getFilesDir(), "bookfile/");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri fileName = FileProvider.getUriForFile(ActivityShowBook.this, "ir.ixveria.DrHeysamApp", file);
        intent.setDataAndType(fileName, FILE_TYPE_PDF);
        // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        Intent target = Intent.createChooser(intent, "Open File");

        try {
            startActivity(target);
        } catch (ActivityNotFoundException e) {
            // The chooser throws ActivityNotFoundException when no app can show PDFs, and the user
            // is told to install a reader.
            ToastHelper.showLongToast(ActivityShowBook.this, R.string.not_install_pdf_reader);
        }
    }

    private void retrieveLibraryBooks(int bookId) {
        // On a failed select nothing changes, and localbook keeps its previous value.
        DB.Library.selectLibraryBooks(new DB.Library.OnLibrarySelectListener() {
            @Override
            public void onLibrarySelectDataReceive(ArrayList<StBook> bookList) {
                initBookList(bookList, bookId);
            }

            @Override
            public void onLibrarySelectFail() {
            }
        });
    }

    private void initBookList(ArrayList<StBook> bookList, int bookId) {
        // Starting from an empty StBook on each reload means a book missing from the list reads as
        // not saved, with id 0.
        localbook = new StBook();
        for (StBook book : bookList) {

            // Only rows of type 0 with this id count as this book's library entry.
            if (book.id == bookId && book.type == 0) {
                localbook = book;
                TextView download_btn = findViewById(R.id.btn_download);
                // A filePath of "-1" shows the download caption; any other value shows the study
                // caption.
                download_btn.setText("-1".equals(localbook.filePath) ? getResources().getString(R.string.txt_btn_download) : getResources().getString(R.string.txt_btn_study));

                // Only the filled icon is set here; the outline icon is restored by AddToFav when
                // the flag is cleared.
                if (book.isFav == 1) {
                    ((ImageView) findViewById(R.id.img_fav)).setImageResource(R.drawable.ic_del_favorite);
                }
            }

        }
    }

    private void initAddMobBanner() {
    }

}
