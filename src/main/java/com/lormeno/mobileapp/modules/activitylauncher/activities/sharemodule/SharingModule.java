/*
 * Shares bundle content through a system chooser. doActivity builds an ACTION_SEND intent on a new
 * thread: name and caption become subject and title, while image, link, description and hashtag
 * are joined into HTML. SharingModuleEmbeddedImageHandler strips and records the img tags, and the
 * result is stored both as HTML and as Spanned text. After a WRITE_EXTERNAL_STORAGE request, a
 * granted permission with recorded images switches the intent to SEND_MULTIPLE with downloaded
 * image URIs. executeActivity then adds any local picture file and opens the chooser. The intent
 * and mImageUriAL fields are shared by the thread, the permission callback and executeActivity.
 */
package com.lormeno.mobileapp.modules.activitylauncher.activities.sharemodule;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.activitylauncher.SmartModuleActivityLauncherBase;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;

import rx.Subscriber;

public class SharingModule extends SmartModuleActivityLauncherBase {

    public static final String MIME_IMAGE = "image/*";
    public static final String MIME_TEXT_PLAIN = "text/plain";
    public static final String LINE_BREAK = "<br/> ";

    /**
     * Survives between shares; cleared before each permission request and replaced with downloaded
     * URIs when images are loaded.
     */
    private ArrayList<Uri> mImageUriAL;

    /**
     * A field rather than a local because the thread assigns it and the permission callback and
     * executeActivity later change and launch it.
     */
    private Intent intent;

    @Override
    protected void activityReturnedData(Intent data) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Make sure all submenu items are removed.
        mSmartOptionsMenu.clearMenu();

    }

    @Override
    protected void doActivity (final Bundle args) {
        // A fresh handler per call, so image URLs recorded by an earlier share do not carry over.
        final SharingModuleEmbeddedImageHandler imageHandler = new SharingModuleEmbeddedImageHandler();

        DebugLog.v("+++", "doActivity()", args.toString());

        // Build and launch the share intent on a worker thread; embedded images may need to be downloaded.
        Thread launchActivityThread = new Thread(new Runnable() {
            @Override
            public void run() {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType(MIME_TEXT_PLAIN);
                // Removes the chooser's target from the task when the task is reset from the
                // launcher.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                // getStringValue returns null for a missing key, which is why presence is checked
                // with containsKey.
                String name = getStringValue("name", args);

                // Place the name (subject) into the message as the email subject
                if (args.containsKey("name")) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, name);
                }

                String caption = getStringValue("caption", args);

                // Place the caption (title) into the message as the EXTRA_TITLE
                if (args.containsKey("caption")) {
                    intent.putExtra(Intent.EXTRA_TITLE, caption);
                }


                String link = getStringValue("link", args);
                String hashtag = getStringValue("hashtag", args);
                String description = getStringValue("description", args);
                String picture = getStringValue("picture", args);
                String image = getStringValue("image", args);

                // If we have a link, a description, or a hashtag, then add them to the body of the html text
                if (args.containsKey("link") || args.containsKey("hashtag") || args.containsKey("description")) {
                    String htmlText = "";

                    // Placing the image in HTML in line with the text; embedded image tags are removed below.
                    if (args.containsKey("image")) {
                        htmlText += args.getString("image");
                        htmlText += LINE_BREAK;
                    }

                    // Each part after the first is preceded by LINE_BREAK. For example, an image
                    // tag plus link "L" gives the tag, two breaks, then the anchor; once the tag
                    // is removed, the two breaks remain before the anchor.
                    if (args.containsKey("link")) {
                        if (!TextUtils.isEmpty(htmlText)) {
                            htmlText += LINE_BREAK;
                        }
                        htmlText += "<a href=\"" + args.getString("link") + "\">" + args.getString("link") + "</a>";
                    }

                    if (args.containsKey("description")) {
                        if (!TextUtils.isEmpty(htmlText)) {
                            htmlText += LINE_BREAK;
                        }
                        htmlText += args.getString("description");
                    }

                    if (args.containsKey("hashtag")) {
                        if (!TextUtils.isEmpty(htmlText)) {
                            htmlText += LINE_BREAK;
                        }
                        htmlText += args.getString("hashtag");
                    }

                    // Remove embedded image(s) and record image uri(s) in preparation of sharing
                    String textFormattedTextMessage = imageHandler.removeImageTags(htmlText);

                    // Tags have already been stripped here; accepted image sources now sit in the
                    // handler for loading later.
                    intent.putExtra(Intent.EXTRA_HTML_TEXT, textFormattedTextMessage);

                    // SharingModuleTagHandler is given the tags Html.fromHtml does not handle
                    // itself; the styled Spanned goes into EXTRA_TEXT.
                    Spanned spanFormattedTextMessage = Html.fromHtml(textFormattedTextMessage, null, new SharingModuleTagHandler());
                    intent.putExtra(Intent.EXTRA_TEXT, spanFormattedTextMessage);
                }

                // Clearing here means only URIs from this share can reach executeActivity.
                if (mImageUriAL != null) {
                    mImageUriAL.clear();
                }

                // Errors are only logged, and then executeActivity is not called, so no chooser is
                // shown.
                RxPermissions.getInstance(mSmartActivity).request(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Subscriber<Boolean>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                DebugLog.d(mSmartActivity.getString(R.string.Permission_error));
                            }

                            @Override
                            public void onNext(Boolean isPermissionGranted) {
                                if (isPermissionGranted) {
                                    // user has provided message with embedded image(s).
                                    if (imageHandler.hasImagesToLoad()) {
                                        intent.setType(MIME_IMAGE);
                                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                        mImageUriAL = imageHandler.getImageUriAL();
                                    }
                                } else {
                                    DebugLog.d(mSmartActivity.getString(R.string.Permission_not_granted));
                                }
                                // Reached whether or not permission was granted; a denial still
                                // shares text and any picture.
                                executeActivity();
                            }
                        });
            }

            private void executeActivity() {
                // If we have a picture, add that as well.
                if (args.containsKey("picture")) {
                    try {
                        intent.setType("image/*");
                        Uri uri = Uri.fromFile(new File(args.getString("picture")));
                        DebugLog.d("image uri", uri);

                        // Add the recorded uri(s) to the list
                        if (AppUtility.isValidArrayList(mImageUriAL)) {
                            mImageUriAL.add(uri);
                        }
                        // not sending in attachment(s)
                        else {
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                        }
                    } catch (Exception ex) {
                        // A failure only logs, and the chooser still opens without the picture.
                        DebugLog.ex(ex);
                    }
                }

                if (AppUtility.isValidArrayList(mImageUriAL)) {
                    intent.putExtra(Intent.EXTRA_STREAM, mImageUriAL);
                }

                // A chooser titled with the Share_To string wraps the intent, so the user picks
                // the receiving app.
                startActivityForResult(Intent.createChooser(intent, getString(R.string.Share_To)), DEFAULT_RESULT_CODE);
            }
        });


        // start returns at once, so doActivity returns before the intent has been built.
        launchActivityThread.start();
        DebugLog.v("---", intent);
    }

    private String getStringValue(String name, Bundle args) {
        // Returns null when the key is absent.
        return args.getString(name);
    }
}
