/*
 * Shows a chat between the logged-in user and one contact, whose id arrives in the intent's
 * "userid" extra, and lets the user send text and picture messages and delete them. While the
 * screen is resumed, a timer polls the newest flick every three seconds. When that flick's key
 * (its text or image name, plus its id) differs from the previous poll's key, a full reload
 * fetches the conversation and renders each flick whose id is not yet in the messages map. Sending
 * goes through generateFlick, then either sendOnlineMessage, which first renders messages newer
 * than lastDate, or an offline store; the id returned becomes the flick's key in the map. Pictures
 * are picked from the gallery, shrunk when larger than 50 KiB, uploaded under a fresh UUID and
 * then sent as an image flick named by that UUID.
 */
package com.ixvero.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import com.loopj.android.image.WebImage;
import com.ixvero.ExitApplication;
import com.ixvero.entity.StoredFlick;
import com.ixvero.entity.User;
import com.ixvero.handler.ProfileImageManager;
import com.ixvero.util.DateConverter;
import com.ixvero.util.HttpUtility;
import com.ixvero.util.InternalActivityAdapter;

import global.IxveRo.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class Convention extends BaseActivity implements View.OnClickListener {
    /**
     * Request code passed with the gallery pick and checked again in onActivityResult.
     */
    private static final int REQUEST_PIC = 1;

    private User contactUser;
    private EditText messageInput;
    private ScrollView scrollView;
    private LinearLayout conventions;
    private LayoutInflater inflater;
    /**
     * Update time of the last flick added by a reload or by sendOnlineMessage, passed to
     * getNewMessageFromUser; it stays null until the first such flick arrives.
     */
    private Date lastDate;
    /**
     * Flicks already rendered or sent from this screen, keyed by id; both the reload and
     * sendOnlineMessage skip ids found here, so each flick is drawn once.
     */
    private Map<Long, StoredFlick> messages = new HashMap<Long, StoredFlick>();
    /**
     * Created anew in each onResume and cancelled in onPause and on back press, so no polls are
     * scheduled after the screen pauses.
     */
    private Timer myTimer;

    SmartImageView chatImageView = null;
    int i = 1;
    /**
     * Key of the newest flick from the current poll: its text, or its image name when the text is
     * empty, followed by its id.
     */
    String lastMessageKey;
    /**
     * Key from the previous poll; it is null before the first poll, so the first poll always
     * starts a full load.
     */
    String previousLastMessageKey;
    /**
     * Text or image names of the flicks in the current and previous full loads. Unlike
     * lastMessageKey and previousLastMessageKey, which hold only the latest poll's key.
     */
    List<String> loadedKeys = new ArrayList<String>();
    List<String> previousLoadedKeys = new ArrayList<String>();
    /**
     * Scratch lists for one full reload, emptied at its end.
     */
    List<StoredFlick> loadedFlicks = new ArrayList<StoredFlick>();
    List<StoredFlick> newFlicks = new ArrayList<StoredFlick>();
    View messageItem;

    /**
     * Set on each picture pick before the gallery opens; it names the uploaded file and the image
     * flick that points to it, so it must stay unchanged until send_img runs.
     */
    UUID uuid;

    private View.OnClickListener imgUploadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ExitApplication.isOnline()) {
                showReminder("Please connect to the internet");
            } else {
                // A fresh UUID for each pick; the upload in createBitmap and send_img both read
                // this field later.
                uuid = UUID.randomUUID();
                Intent selectPic = new Intent();
                selectPic.setType("image/*");
                selectPic.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(selectPic, REQUEST_PIC);
            }
        }
    };

    /**
     * Registered on every text bubble; the view's tag holds the flick that renderMessage stored
     * there.
     */
    private View.OnLongClickListener messageLongClickHandler = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext()).setTitle("Option");
            builder.setItems(new String[]{"Delete the message"}, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    StoredFlick flick = (StoredFlick) v.getTag();
                    // The TextView sits two levels below the inflated item, so its grandparent is
                    // the view that was added to conventions and is the one removed.
                    LinearLayout messageItem = (LinearLayout) v.getParent().getParent();
                    deleteFlick(flick, messageItem);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            // Returning false leaves the long click unconsumed.
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.convention);
        // The waiting indicator stays up until the first poll's reload, or an empty poll, hides
        // it.
        showWaiting();
        initialize();
    }

    protected void initialize() {
        Bundle bundle = getIntent().getExtras();
        // Without extras the id stays 0 and is looked up like any other id.
        long userId = 0;
        if (bundle != null) {
            userId = bundle.getLong("userid");
        }

        // The local store is tried first, then the user handler; if both give null, no view is
        // wired up and getLastFlick returns null on each poll.
        contactUser = userDao.load(userId);
        if (contactUser == null) {
            contactUser = getUserHandler().getUser(userId);
        }
        if (contactUser != null) {
            scrollView = (ScrollView) findViewById(R.id.convention_container);
            ViewGroup.LayoutParams scrollParams = scrollView.getLayoutParams();
            if (scrollParams != null) {
                // Scales a 500-unit height on a 670-unit reference; for example, screenHeight 1340
                // gives 1340 / 670 * 500 = 1000 pixels.
                scrollParams.height = (int) (screenHeight / 670.0 * 500);
            }

            messageInput = (EditText) findViewById(R.id.convention_message_input);
            ViewGroup.LayoutParams messageParams = messageInput.getLayoutParams();
            if (messageParams != null) {
                // 11.25% of the screen height, for example 144 pixels on a 1280-pixel-high screen.
                messageParams.height = (int) (0.1125 * screenHeight);
            }

            TextView ixveRoId = (TextView) findViewById(R.id.convention_tipemeid);
            String ixveRoIdText = contactUser.getUser_name();
            if (ixveRoIdText == null) ixveRoIdText = "";
            // Names over 12 characters become their first 10 characters plus "...", so a
            // 15-character name shows as 13 characters.
            if (ixveRoIdText != null && ixveRoIdText.length() > 12) {
                ixveRoIdText = ixveRoIdText.substring(0, 10) + "...";
            }
            ixveRoId.setText(Html.fromHtml("<b>" + ixveRoIdText + "</b>"));

            ImageView imgUploadBtn = (ImageView) findViewById(R.id.imgupload);
            imgUploadBtn.setOnClickListener(imgUploadListener);

            ImageView sendButton = (ImageView) findViewById(R.id.convention_send);
            sendButton.setTag(R.id.tag_press_down_img, R.drawable.messaging_send_pressed);
            sendButton.setTag(R.id.tag_press_up_img, R.drawable.messaging_send);
            sendButton.setOnClickListener(this);
            sendButton.setOnTouchListener(this);

            conventions = (LinearLayout) findViewById(R.id.convention_messages);

            inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }
    }

    /**
     * Polling starts at once and repeats every 3000 ms; each tick starts a new
     * renderMessageLastRow task from the timer thread.
     */
    void timer_msg() {
        myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                renderMessageLastRow task = new renderMessageLastRow();
                task.execute();
            }
        }, 0, 3000);
    }

    public void onPause() {
        myTimer.cancel();
        super.onPause();
    }

    /**
     * A new timer is made on every resume to match the cancel in onPause.
     */
    protected void onResume() {
        super.onResume();
        timer_msg();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        // Clears the image library's memory cache once the screen is destroyed.
        WebImage.clearMemoryCache();
        finish();
    }

    @Override
    public void onBackPressed() {
        myTimer.cancel();
        super.onBackPressed();
    }

    @Override
    public synchronized void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Uri selectedFile = data.getData();
            if (selectedFile != null && requestCode == REQUEST_PIC) {
                String[] pro = {MediaStore.Images.Media.DATA};
                final Cursor actualFileCursor = getContentResolver().query(selectedFile, pro, null, null, null);
                if (actualFileCursor != null) {
                    int actual_image_column_index = actualFileCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    actualFileCursor.moveToFirst();
                    String file_path = actualFileCursor.getString(actual_image_column_index);
                    actualFileCursor.close();
                    // Target size is 640 by 480 before rotation.
                    createBitmap(file_path, 640, 480);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Chooses the file to upload and starts the upload. Files of 4 MiB or more are refused, files
     * up to 50 KiB go up unchanged, and larger ones are re-encoded first. Every exception ends in
     * the same reminder, and no flick is sent in that case.
     */
    public void createBitmap(String file_path, int width_n, int height_n) {
        try {
            ExifInterface exif = new ExifInterface(file_path);
            int rotate = 0;
            // Any orientation other than the three rotations, including a missing tag (-1), leaves
            // rotate at 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

            File selectFile = new File(file_path);
            // The limit is 4 * 1024 * 1024 = 4,194,304 bytes.
            if (selectFile.length() < 4 * 1024 * 1024) {
                File tmpImgFile = selectFile;
                if (selectFile.length() > 50 * 1024) {
                    byte[] b = getBytes(selectFile);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at a fifth of each side, so a 3000 by 2000 photo comes out as 600 by
                    // 400, which cuts memory use before scaling.
                    options.inSampleSize = 5;
                    options.inJustDecodeBounds = false;
                    Bitmap tempBitmap = BitmapFactory.decodeByteArray(b, 0, b.length, options);
                    int width = tempBitmap.getWidth();
                    int height = tempBitmap.getHeight();
                    // Each axis is scaled separately to exactly width_n by height_n, without
                    // keeping the aspect ratio; 600 by 400 gives factors 640/600 ≈ 1.067 and
                    // 480/400 = 1.2. Rotation is applied after scaling, so a photo rotated 90
                    // degrees ends up 480 by 640.
                    float scaleWidth = ((float) width_n) / width;
                    float scaleHeight = ((float) height_n) / height;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);
                    matrix.postRotate(rotate);
                    Bitmap resizedBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, width, height, matrix, true);
                    File profileImg = File.createTempFile("tmp_profile_pic", ".jpg", this.getCacheDir());
                    profileImg.createNewFile();
                    FileOutputStream fOut = new FileOutputStream(profileImg);
                    // Source paths ending in .png are written as PNG, all others as JPEG, both at
                    // quality 100.
                    if (file_path.toLowerCase().endsWith(".png")) {
                        resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    } else {
                        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    }
                    tempBitmap.recycle();
                    resizedBitmap.recycle();
                    System.gc();
                    fOut.flush();
                    fOut.close();
                    tmpImgFile = profileImg;
                }
                final File profileImage = tmpImgFile;
                // The extension is the text after the last dot of the uploaded file's name; a
                // re-encoded temp file always ends in ".jpg", so it gives "jpg".
                String[] filenameArray = profileImage.getName().split("\\.");
                final String extension = filenameArray[filenameArray.length - 1];
                super.showWaiting();
                // The upload runs in the background, and send_img runs on completion only when a
                // login user exists, so the image flick is created only after uploadChatImage
                // returns.
                new AsyncTask<User, Void, byte[]>() {
                    // Initialised when the task is built, so the file is read on the calling
                    // thread.
                    byte[] buffer = getBytes(profileImage);

                    @Override
                    protected byte[] doInBackground(User... loginUser) {
                        getUserHandler().uploadChatImage(profileImage, uuid.toString());
                        return buffer;
                    }

                    @Override
                    protected void onPostExecute(byte[] result) {
                        User user = getLoginUser();
                        if (user != null) {
                            send_img(extension);
                        }
                    }
                }.execute(getLoginUser());
            } else {
                showReminder("This photo is too large to upload");
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            showReminder("This photo could not be sent");
        } catch (IOException e1) {
            e1.printStackTrace();
            showReminder("This photo could not be sent");
        } catch (Throwable e) {
            e.printStackTrace();
            showReminder("This photo could not be sent");
        }
    }

    /**
     * Reads the whole file in 1000-byte chunks; on a missing file or a read error it prints the
     * trace and returns null.
     */
    public byte[] getBytes(File file) {
        byte[] buffer = null;

        try {
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;

            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }

            buffer = bos.toByteArray();
            fis.close();
            bos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buffer;
    }

    /**
     * Fetches the full conversation between the login user and the contact; only the full reload
     * uses it.
     */
    private List<StoredFlick> getFlicks() {
        return getUserHandler().getMessageFromUser(getLoginUser().getId().toString(), contactUser.getId().toString());
    }

    private List<StoredFlick> getLastFlick() {
        // With no contact found there is nothing to poll.
        if (contactUser == null)
            return null;
        return getUserHandler().getMessageFromUser_lastRow(getLoginUser().getId().toString(), contactUser.getId().toString());
    }


    @Override
    public void onClick(View v) {
        if (contactUser != null) {
            switch (v.getId()) {
                case R.id.conventionFromUserPic: {
                    Intent profileScreen = new Intent("com.ixvero.activity.Profile");
                    profileScreen.putExtra("userid", contactUser.getId());
                    startActivity(profileScreen);
                    break;
                }

                case R.id.loginUserPic: {
                    Intent loginUserProfileScreen = new Intent("com.ixvero.activity.Profile");
                    loginUserProfileScreen.putExtra("userid", getLoginUser().getId());
                    startActivity(loginUserProfileScreen);
                    break;
                }

                case R.id.convention_send:
                    // Blank input and the literal text "null" are both refused with a toast.
                    if ("".equals(messageInput.getText().toString()) || "null".equals(messageInput.getText().toString())) {
                        Toast.makeText(this, "You cannot send an empty message!", Toast.LENGTH_LONG).show();
                        break;
                    } else {
                        // A conversation with oneself sends nothing, but the screen still scrolls
                        // down and the keyboard still hides.
                        if (!contactUser.getId().equals(getLoginUser().getId())) {
                            send_msg();
                        }
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        InputMethodManager imm = (InputMethodManager)getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void sms() {
        StoredFlick flick = generateFlick();
        if (flick != null) {
            flick.setIs_sms(true);
            flick.setIs_msg(false);
            flick.setIs_img(false);

            long flickId = -1;
            if (!ExitApplication.isOnline()) {
                flick.setId(0L);
                flickId = getUserHandler().syncMessageTo(flick);
            } else {
                showWaiting();
                flickId = sendOnlineMessage(flick);
            }

            flick.setId(flickId);
            InternalActivityAdapter.sendMessage(contactUser.getPhone_number(), messageInput.getText().toString(), this);
            messages.put(flickId, flick);
            renderMessage(flick);
            messageInput.setText("");
        }
    }

    /**
     * Offline, the flick goes to syncMessageTo with id 0. Online, sendOnlineMessage first renders
     * any newer messages, so the sent flick lands after them. Either way, the returned id becomes
     * the flick's key in messages.
     */
    private void send_msg() {
        StoredFlick flick = generateFlick();
        if (flick != null) {
            flick.setIs_sms(false);
            flick.setIs_msg(true);
            flick.setIs_img(false);
            long flickId = -1;
            if (!ExitApplication.isOnline()) {
                flick.setId(0L);
                flickId = getUserHandler().syncMessageTo(flick);
            } else {
                showWaiting(15L);
                flickId = sendOnlineMessage(flick);
            }
            flick.setId(flickId);
            // Rendered at once; the reload skips it by its id.
            messages.put(flickId, flick);
            renderMessage(flick);
            messageInput.setText("");
        }
    }

    /**
     * img_name joins the upload's UUID with the extension, for example the UUID followed by
     * ".jpg". This path always sends online, since it is only reached after an upload.
     */
    private void send_img(String file_extention) {
        StoredFlick flick = generateFlick();
        if (flick != null) {
            flick.setIs_sms(false);
            flick.setIs_msg(false);
            flick.setIs_img(true);
            flick.setImg_name(uuid.toString() + "." + file_extention);

            long flickId = sendOnlineMessage(flick);
            flick.setId(flickId);
            messages.put(flickId, flick);
            renderMessage(flick);
            messageInput.setText("");
        }
    }

    /**
     * Fills the sender and recipient from the login user and the contact, and the text from the
     * input. The read, reply, draft and deletion flags are all set to false, and last_update to
     * now. Both ids are narrowed to int.
     */
    private StoredFlick generateFlick() {
        StoredFlick flick = new StoredFlick();
        flick.setFrom_id(getLoginUser().getId().intValue());
        flick.setFrom_username(getLoginUser().getUser_name());
        flick.setTo_id(contactUser.getId().intValue());
        flick.setTo_username(contactUser.getUser_name());
        flick.setMessage(messageInput.getText().toString());
        flick.setBeen_read(false);
        flick.setReplied(false);
        flick.setDraft(false);
        flick.setBeen_deleted_by_from(false);
        flick.setBeen_deleted_by_to(false);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        f.format(new Date());
        flick.setLast_update(new Date());
        return flick;
    }

    /**
     * Fetches messages newer than lastDate, renders those not yet in messages and moves lastDate
     * forward, then stores the flick and returns the id that syncMessageTo gives. The waiting
     * indicator is hidden here only when the fetch returns null.
     */
    private long sendOnlineMessage(StoredFlick flick) {
        List<StoredFlick> newMessages = getUserHandler().getNewMessageFromUser(
                getLoginUser().getId().toString(), contactUser.getId().toString(), lastDate);
        if (newMessages != null) {
            for (StoredFlick message : newMessages) {
                if (!messages.containsKey(message.getId())) {
                    messages.put(message.getId(), message);
                    lastDate = message.getLast_update();
                    renderMessage(message);
                }
            }
        } else {
            hideWaiting();
        }

        return getUserHandler().syncMessageTo(flick);
    }

    /**
     * Chooses one of four layouts. An empty or null text marks an image flick, and the username
     * comparison decides whether it shows on the contact's side (sent by the contact) or on the
     * login user's side. Text bubbles get the flick as their tag and the delete long-click
     * handler; image bubbles open the full-size picture when tapped.
     */
    private void renderMessage(final StoredFlick flick) {
        ImageView profilePic;
        messageItem = null;

        if (contactUser.getUser_name().equals(flick.getFrom_username()) && (flick.getMessage() == null || flick.getMessage().equals(""))) {
            messageItem = inflater.inflate(R.layout.convention_item_from_img, null);
            profilePic = (ImageView) messageItem.findViewById(R.id.conventionFromUserPic);
            ProfileImageManager.loadUserProfileImage(profilePic, contactUser, userDao);

            // The list shows the thumbnail, while a tap opens the full picture under chat_images
            // with the same name.
            final String chatImage_url_fs = HttpUtility.BaseURL + "picture_messaging/chat_images/" + flick.getImg_name();
            chatImageView = (SmartImageView) messageItem.findViewById(R.id.conventionImg);
            chatImageView.setImageUrl(HttpUtility.BaseURL + "picture_messaging/thumbnails/" + flick.getImg_name());
            chatImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ExitApplication.isOnline()) {
                        showReminder("Please connect to the internet");
                    } else {
                        Intent i = new Intent(Convention.this, FullScreenImage.class);
                        i.putExtra("image_url", chatImage_url_fs);
                        Log.v("chatimage_url_intent", chatImage_url_fs);
                        startActivity(i);
                    }
                }
            });
        } else if (contactUser.getUser_name().equals(flick.getTo_username()) && (flick.getMessage() == null || flick.getMessage().equals(""))) {
            messageItem = inflater.inflate(R.layout.convention_item_to_img, null);
            profilePic = (ImageView) messageItem.findViewById(R.id.loginUserPic);
            ProfileImageManager.loadUserProfileImage(profilePic, getLoginUser(), userDao);


            final String chatimage_url_fs = HttpUtility.BaseURL + "picture_messaging/chat_images/" + flick.getImg_name();
            chatImageView = (SmartImageView) messageItem.findViewById(R.id.conventionImg);
            chatImageView.setImageUrl(HttpUtility.BaseURL + "picture_messaging/thumbnails/" + flick.getImg_name());
            chatImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ExitApplication.isOnline()) {
                        showReminder("Please connect to the internet");
                    } else {
                        Intent i = new Intent(Convention.this, FullScreenImage.class);
                        i.putExtra("image_url", chatimage_url_fs);
                        startActivity(i);

                    }
                }
            });

        } else if (contactUser.getUser_name().equals(flick.getFrom_username())) {
            messageItem = inflater.inflate(R.layout.convention_item_from, null);
            profilePic = (ImageView) messageItem.findViewById(R.id.conventionFromUserPic);
            ProfileImageManager.loadUserProfileImage(profilePic, contactUser, userDao);
            TextView message = (TextView) messageItem.findViewById(R.id.conventionMessage);
            message.setText(flick.getMessage());
            // 70% of the screen width, for example 504 pixels on a 720-pixel-wide screen.
            message.getLayoutParams().width = (int) (screenWidth * 0.7);
            message.setTag(flick);
            message.setLongClickable(true);
            message.setOnLongClickListener(messageLongClickHandler);
        } else {
            messageItem = inflater.inflate(R.layout.convention_item_to, null);
            profilePic = (ImageView) messageItem.findViewById(R.id.loginUserPic);
            ProfileImageManager.loadUserProfileImage(profilePic, getLoginUser(), userDao);
            TextView message = (TextView) messageItem.findViewById(R.id.conventionMessage);
            message.setText(flick.getMessage());
            message.getLayoutParams().width = (int) (screenWidth * 0.7);
            message.setTag(flick);
            message.setLongClickable(true);
            message.setOnLongClickListener(messageLongClickHandler);
        }

        // 20% by 17.5% of the screen, for example 144 by 224 on a 720 by 1280 screen; taps go to
        // onClick, which opens the matching profile.
        profilePic.getLayoutParams().width = (int) (0.2 * screenWidth);
        profilePic.getLayoutParams().height = (int) (0.175 * screenHeight);
        profilePic.setOnClickListener(this);

        TextView date = (TextView) messageItem.findViewById(R.id.conventionTime);
        date.setText(DateConverter.formatToLocal(flick.getLast_update()));
        date.getLayoutParams().width = (int) (screenWidth * 0.7);
        date.getLayoutParams().height = (int) (0.0375 * screenHeight);
        conventions.addView(messageItem);

        // Posted so the scroll runs after the new item has been laid out.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Sets only the deleting side's flag (the recipient flag when the login user is the recipient,
     * the sender flag otherwise), then syncs the flick to the store.
     */
    private void removeFromStore(StoredFlick flick) {
        if (flick.getTo_id() == getLoginUser().getId().longValue()) {
            flick.setBeen_deleted_by_to(true);
        } else {
            flick.setBeen_deleted_by_from(true);
        }
        getUserHandler().syncMessageTo(flick);
    }

    /**
     * Removes the bubble, marks the flick deleted in the store and drops its id from messages.
     */
    private void deleteFlick(StoredFlick flick, LinearLayout messageItem) {
        conventions.removeView(messageItem);
        removeFromStore(flick);
        messages.remove(flick.getId());
    }

    /**
     * Loads the whole conversation, keeps at most the latest 40 of a long one, and renders what
     * the messages map does not hold yet.
     */
    private class renderMessage extends AsyncTask<Void, Void, List<StoredFlick>> {
        @Override
        protected List<StoredFlick> doInBackground(Void... arg0) {
            return getFlicks();
        }

        @Override
        protected void onPostExecute(List<StoredFlick> storedFlicks) {
            if (storedFlicks != null) {

                List<StoredFlick> storedFlicks_temp = new ArrayList<StoredFlick>();
                int iteration_StartPt = 0, storedFlicks_size = storedFlicks.size();

                // Only the latest 40 flicks are shown when there are more than 50
                if (storedFlicks_size > 50) {
                    // With 60 flicks, iteration starts at index 20 and keeps the last 40. With
                    // exactly 50, all 50 are kept. With 51, indices 11 to 50 are kept.
                    iteration_StartPt = storedFlicks_size - 40;
                }

                for (ListIterator<StoredFlick> li = storedFlicks.listIterator(iteration_StartPt); li.hasNext(); ) {
                    storedFlicks_temp.add(li.next());
                }

                Iterator<StoredFlick> flickIterator = storedFlicks_temp.iterator();

                while (flickIterator.hasNext()) {
                    StoredFlick flick = flickIterator.next();
                    // Image flicks, which have empty text, are keyed by their image name and text
                    // flicks by their text.
                    if ((flick.getMessage() == null) || (flick.getMessage().equals(""))) {
                        loadedKeys.add(flick.getImg_name());
                    } else {
                        loadedKeys.add(flick.getMessage());
                    }
                    loadedFlicks.add(flick);
                }

                flickIterator = loadedFlicks.iterator();

                // Render only flicks that the messages map does not hold yet
                while (flickIterator.hasNext()) {
                    StoredFlick flick = flickIterator.next();
                    // Flicks are matched by id: one already in the messages map, shown or sent
                    // from this screen, is skipped, so an identical new text is still rendered.
                    if (!messages.containsKey(flick.getId())) {
                        newFlicks.add(flick);
                    }
                }

                flickIterator = newFlicks.iterator();

                while (flickIterator.hasNext()) {
                    StoredFlick flick = flickIterator.next();
                    // New flicks are rendered in list order, and lastDate ends at the last new
                    // flick's update time, which sendOnlineMessage then uses.
                    messages.put(flick.getId(), flick);
                    lastDate = flick.getLast_update();
                    renderMessage(flick);
                }

                // The working lists are reset so the next reload starts empty; only the keys carry
                // over, as previousLoadedKeys.
                previousLoadedKeys.clear();
                previousLoadedKeys.addAll(loadedKeys);
                loadedKeys.clear();
                loadedFlicks.clear();
                newFlicks.clear();
            }
            // Hidden whether or not the fetch returned a list, which ends the wait started in
            // onCreate.
            hideWaiting();
        }
    }

    /**
     * One poll: fetches the newest flick and starts a full reload when its key has changed. Only
     * the first element of the returned list is read.
     */
    private class renderMessageLastRow extends AsyncTask<Void, Void, List<StoredFlick>> {
        @Override
        protected List<StoredFlick> doInBackground(Void... arg0) {
            return getLastFlick();
        }

        @Override
        protected void onPostExecute(List<StoredFlick> storedFlicks) {
            if ((storedFlicks != null) && (storedFlicks.size() != 0)) {

                String result_flick_last;
                if ((storedFlicks.get(0).getMessage() == null) || (storedFlicks.get(0).getMessage().equals(""))) {
                    result_flick_last = storedFlicks.get(0).getImg_name();

                } else {
                    result_flick_last = storedFlicks.get(0).getMessage();
                }

                // A flick with the text "hi" and id 42 gives the key "hi42".
                lastMessageKey = result_flick_last;
                if (lastMessageKey != null) {
                    // With the id in the key, a new last message that repeats the text still
                    // reloads.
                    lastMessageKey += storedFlicks.get(0).getId();
                    // Reload the conversation when the last message has changed
                    if (!lastMessageKey.equals(previousLastMessageKey)) {
                        new renderMessage().execute();
                    }

                    // Remember the last message for the next poll
                    previousLastMessageKey = lastMessageKey;

                    // Cleared after being copied, so only previousLastMessageKey carries over to
                    // the next poll.
                    lastMessageKey = "";
                }
            } else {
                // An empty or null poll ends the waiting state, for example for a conversation
                // with no messages.
                hideWaiting();
            }

        }
    }
}
