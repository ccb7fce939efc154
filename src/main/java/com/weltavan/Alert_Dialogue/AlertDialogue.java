/*
 * Builds the app's modal dialogs: about, guest sign-in, XP list and full-size image. Each one uses
 * the shared title layout and slide animation. The XP dialog is filled in two steps.
 * dialogueGiftedServices opens it with a progress bar and keeps the dialog and its list in static
 * fields. Later, setDialogueListView, possibly called on another instance, fills that list or
 * dismisses the dialog. XpName must be set before either step, because it picks both the title and
 * the row key. The guest dialog clears every saved preference before it restarts the task at the
 * login screen.
 */
package com.weltavan.Alert_Dialogue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.weltavan.Adaptor_MYPCP.Horizontal_RecycleAdaptor;
import com.weltavan.Adaptor_MYPCP.Xp_CountHistory_Adaptor;
import com.weltavan.Login_MyPcp;
import com.weltavan.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The drawer's dialogs: about, guest sign-in, XP history and the full-size image viewer. */
public class AlertDialogue {

    /**
     * The constructor's activity, used by showAlert and setDialogueListView. The about, XP and
     * image dialogs build on the activity passed to each call.
     */
    private Activity activity;

    /**
     * The same "my_prefs" file the rest of the app uses; showAlert empties it.
     */
    private SharedPreferences sharedPreferences;

    /** Row key of the XP list: "Name" for customerxppoints, "name" for dealershipsetupxppoints. */
    public static String XpName;

    /**
     * Assigned each time the XP dialog opens. It is public and static so code outside this class
     * can reach the progress bar; this class never hides it.
     */
    public static ProgressBar pbGitfedDialogue;

    // static: Drawer_MyPCP fills the list through a new instance once the reply is in
    private static ListView listDialoge;

    /**
     * The XP dialog opened most recently. It is static so that setDialogueListView, on any
     * instance, can dismiss it when the reply has no rows.
     */
    private static AlertDialog alertDialog;

    /**
     * Keys of the XP reply. XP_POINT is also the key under which each row keeps its points.
     */
    public static final String XP_POINT = "xp_point";
    public static final String XP_LIST = "xp_list";

    public AlertDialogue(Activity activity) {
        this.activity = activity;
        sharedPreferences = activity.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
    }

    /** About dialog: app name and version. */
    public void dialogueAbout(Activity activity) {
        String strVersion = "";
        try {
            // If the package lookup fails, strVersion stays empty and the message ends with
            // "Version ".
            strVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        builder.setMessage(activity.getString(R.string.app_name) + "\nVersion " + strVersion)
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        View customTitleView = activity.getLayoutInflater().inflate(R.layout.dialogue_titleview, null);
        builder.setCustomTitle(customTitleView);
        TextView titleText = (TextView) customTitleView.findViewById(R.id.tvDialogueTitle);
        titleText.setText("About");
        AlertDialog dialog = builder.create();
        // The slide animation is set on the dialog's own window after create() and before show().
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        dialog.show();
    }

    /** Guest dialog: the feature needs a sign-in; "Login" ends the guest session and opens the sign-in screen. */
    public void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        // Not cancelable, so the guest must press Login or Close.
        builder.setMessage("Please login to use this feature.")
                .setCancelable(false)
                .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // clear() removes every key in my_prefs. commit() writes synchronously, so
                        // the login screen finds no stored session.
                        editor.clear();
                        editor.commit();
                        Intent mainIntent = new Intent(activity, Login_MyPcp.class);
                        // NEW_TASK with CLEAR_TASK finishes every activity in the current task, so
                        // Back cannot return to the guest screens.
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(mainIntent);
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        View customTitleView = activity.getLayoutInflater().inflate(R.layout.dialogue_titleview, null);
        builder.setCustomTitle(customTitleView);
        TextView titleText = (TextView) customTitleView.findViewById(R.id.tvDialogueTitle);
        titleText.setText("Guest");
        AlertDialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        dialog.show();
    }

    /***  XP dialog: shows the progress until Drawer_MyPCP hands the reply to setDialogueListView.
     * tvXp is the view that opened it; it stays disabled while the dialog is up.
     * */
    public void dialogueGiftedServices(Activity fragmentActivity, final TextView tvXp) {
        // Disabled so repeated taps can't stack XP dialogs. The dismiss listener below turns it
        // back on for any dismissal, including the one setDialogueListView makes on an empty
        // reply.
        tvXp.setEnabled(false);
        alertDialog = new AlertDialog.Builder(fragmentActivity, R.style.AppCompatAlertDialogStyle).create();
        LayoutInflater inflater = fragmentActivity.getLayoutInflater();
        View dialoge = inflater.inflate(R.layout.gifted_services_dialogue, null);
        alertDialog.setView(dialoge);
        View customeTitleView = inflater.inflate(R.layout.dialogue_titleview, null);
        alertDialog.setCustomTitle(customeTitleView);
        TextView dialogueTitle = (TextView) customeTitleView.findViewById(R.id.tvDialogueTitle);
        // XpName "Name" gives "Your XP"; any other value gives "How to earn XP".
        dialogueTitle.setText(XpName.equals("Name") ? "Your XP" : "How to earn XP");
        // Stored in static fields so a later setDialogueListView call can find this dialog's list.
        listDialoge = (ListView) dialoge.findViewById(R.id.lvGiftedDialogue);
        pbGitfedDialogue = (ProgressBar) dialoge.findViewById(R.id.pbGiftedDialogue);
        // the layout is shared with the gifted-services dialog; its buttons have no use here
        ((Button) dialoge.findViewById(R.id.btnRollBAck)).setVisibility(View.GONE);
        ((Button) dialoge.findViewById(R.id.btnGiftedEmail)).setVisibility(View.GONE);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                tvXp.setEnabled(true);
            }
        });
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        alertDialog.show();
    }

    /** Fills the XP dialog from the reply: array "xp_list" of {xp_point, XpName}. */
    public void setDialogueListView(JSONObject jsonObject) {
        ArrayList<HashMap<String, String>> listXpCount = new ArrayList<>();
        try {
            // If "xp_list" or a row field is missing, JSONException is only printed and the dialog
            // stays open.
            JSONArray main_Array = jsonObject.getJSONArray(XP_LIST);
            for (int i = 0; i < main_Array.length(); i++) {
                JSONObject resultsObj = main_Array.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put(XP_POINT, resultsObj.getString(XP_POINT));
                // The name field is read and stored under the same key, XpName. For example, with
                // XpName "Name", {"xp_point":"10","Name":"Referral"} becomes the row
                // {xp_point:"10", Name:"Referral"}.
                map.put(XpName, resultsObj.getString(XpName));
                listXpCount.add(map);
            }
            Xp_CountHistory_Adaptor dialogueAdaptor = new Xp_CountHistory_Adaptor(activity, listXpCount);
            // With no rows, the dialog is dismissed and the reply's "message" is shown as a toast.
            // If "message" is missing, the dialog has already closed when the exception is caught.
            if (dialogueAdaptor.getCount() != 0) {
                listDialoge.setAdapter(dialogueAdaptor);
            } else {
                alertDialog.dismiss();
                Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException jsonE) {
            jsonE.printStackTrace();
        }
    }

    /** Full-size image viewer. type "c": chat image (URL); "G": glovebox image (URL or local path). */
    public void dialogueGlovie_Image(Activity activity, boolean editOrNot, boolean uploadImages, String img, String type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        View dialoge = activity.getLayoutInflater().inflate(R.layout.dialogue_image, null);
        ImageView imgFull = (ImageView) dialoge.findViewById(R.id.imgDialogueFull);
        // A "G" image whose path does not start with "http" is decoded from the local file.
        // Anything else, including every "c" image, is loaded by Picasso asynchronously into the
        // view.
        if (type.equals("G") && !img.startsWith("http")) {
            imgFull.setImageBitmap(Horizontal_RecycleAdaptor.decodeFile(img));
        } else {
            Picasso.with(activity).load(img).into(imgFull);
        }
        builder.setView(dialoge)
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        dialog.show();
    }
}
