/*
 * Shows the customer's scheduled service appointments from the web service and leads from them to
 * chat, to a new or edited appointment, and to cancelling one. services_Webservices sends one
 * request whose mode string picks the called function and what a success reply does: "data" fills
 * the list, "specificscheduleappointment" hands the reply to Schedule_Appointments, and any other
 * value removes the row at cancelPos. The list, adapter and views are static, so an instance
 * driven by Appointment_Adaptor acts on the list on screen; onCreateView and onViewCreated must
 * run first, and strServiceID must be set before any non-"data" call.
 */
package com.weltavan.Schedule_Appointment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.weltavan.Adaptor_MYPCP.Appointment_Adaptor;
import com.weltavan.Navigation_Drawer.DashBoard_MyPCP;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Appointments_list extends Fragment implements View.OnClickListener {

    // set by Appointment_Adaptor before edit / cancel, which run on a throw-away instance
    public static String strServiceID;

    /**
     * Static so that every instance, including one created by the adaptor, reads and changes the
     * same list and views; they are assigned in onCreateView and onViewCreated.
     */
    private static SharedPreferences sharedPreferences;
    private static ArrayList<HashMap<String, String>> listAppointments;
    private static Appointment_Adaptor appointment_adaptor;
    private static ListView lvAppointments;
    private static ProgressBar progressCircle;
    private static TextView tvNoAppointment;
    /**
     * The latest request; it is cancelled on a row tap, the add button, the back key and in
     * onDestroy.
     */
    private HttpStringRequest stringRequest;
    /**
     * Reply of the latest successful request; setData_ListView reads the allschedule array from
     * it.
     */
    private JSONObject jsonObject;
    /**
     * Row to remove after a successful cancel, set by delete_Dialogue on the same instance whose
     * request later reads it.
     */
    private int cancelPos;

    /**
     * Keys shared by the JSON items, the row maps and the preferences written for the chat screen.
     */
    public static final String TITLE = "title";
    public static final String SCHEDULE_SERVICE = "ScheduleService";
    public static final String MESSAGE = "message";
    public static final String TOTAL_COMMENT = "totalcomment";
    public static final String SUGGESTED_DATE_TIME = "SuggestedDateTime";
    public static final String SCHEDULE_DATE_TIME = "ScheduleDateTime";
    public static final String TOTAL_UNREAD = "totalUnread";
    public static final String SCHEDULE_SERVICE_ID = "ScheduleServiceID";
    public static final String CREATED_DATE = "CreatedDate";
    public static final String UPLOAD_IMAGE = "upload_img";
    public static final String THREAD_ID = "thread_id";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.appointments_list, container, false);
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        progressCircle = (ProgressBar) view.findViewById(R.id.pbAppointments);
        tvNoAppointment = (TextView) view.findViewById(R.id.tvNoAppointment);
        Button btnAddAppointment = (Button) view.findViewById(R.id.btnAddAppointment);
        btnAddAppointment.setOnClickListener(this);
        // Resets the drawer flag every time this list is built, so a "Y" left by an earlier save
        // cannot make a fragment that checks the flag on resume pop itself.
        Drawer_MyPCP.FRAGEMNT_TRANSCATION = "n";
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh list on every view creation; setData_ListView appends to it.
        listAppointments = new ArrayList<>();
        lvAppointments = (ListView) view.findViewById(R.id.lvAppointments);
        lvAppointments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> appointment = listAppointments.get(position);
                // Copies the tapped row into preferences for Chats_MYPCP and stores its position
                // with chatPosBoolean true, so the reloaded list scrolls back to that row.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(TITLE, appointment.get(TITLE));
                editor.putString(SCHEDULE_DATE_TIME, appointment.get(SCHEDULE_DATE_TIME));
                editor.putString(SCHEDULE_SERVICE, appointment.get(SCHEDULE_SERVICE));
                editor.putString(CREATED_DATE, appointment.get(CREATED_DATE));
                editor.putString(UPLOAD_IMAGE, appointment.get(UPLOAD_IMAGE));
                editor.putString(THREAD_ID, appointment.get(THREAD_ID));
                editor.putInt("chatPos", position);
                editor.putBoolean("chatPosBoolean", true);
                editor.commit();
                // Stops the pending request before switching fragments; the request was created by
                // the call at the end of onViewCreated.
                stringRequest.cancel();
                ((Drawer_MyPCP) getActivity()).getFragment(new Chats_MYPCP(), -1);
            }
        });
        // Loads the list; "data" maps to the allschedule function.
        services_Webservices(getActivity(), "data");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddAppointment:
                // "no_json" marks a new appointment, as opposed to the full server reply stored
                // under the same key for an edit.
                sharedPreferences.edit().putString("edit_json", "no_json").commit();
                stringRequest.cancel();
                ((Drawer_MyPCP) getActivity()).getFragment(new Schedule_Appointments(), -1);
                break;
        }
    }

    /**
     * Shows a Yes/Close confirmation in the dialog passed in, setting it up only when it is not
     * already showing. Both buttons replace Appointment_Adaptor.alertDialog with a fresh dialog
     * for the next row. Yes sends the given function with strServiceID.
     */
    public void delete_Dialogue(final FragmentActivity activity, final AlertDialog alertDialog, final String function, int position) {
        cancelPos = position;
        if (!alertDialog.isShowing()) {
            alertDialog.setMessage("Are you sure you to want cancel this appointment?");
            alertDialog.setCancelable(false);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    services_Webservices(activity, function);
                    Appointment_Adaptor.alertDialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle).create();
                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Appointment_Adaptor.alertDialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle).create();
                }
            });

            View viewTitle = activity.getLayoutInflater().inflate(R.layout.dialogue_titleview, null);
            alertDialog.setCustomTitle(viewTitle);
            TextView tvTitle = (TextView) viewTitle.findViewById(R.id.tvDialogueTitle);
            tvTitle.setText("Cancel Appointment");

            alertDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
            alertDialog.show();
        }
    }

    /**
     * Shows the spinner, then posts map_Key_Value(data); data also picks the branch taken on a
     * success reply.
     */
    public void services_Webservices(final FragmentActivity activity, final String data) {
        progressCircle.setVisibility(View.VISIBLE);
        stringRequest = new HttpStringRequest("https://app.example/mobile/webservices/final.php?version=9", map_Key_Value(data),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressCircle.setVisibility(View.GONE);
                        try {
                            jsonObject = new JSONObject(response);
                            Log.d("JSonREsponse", String.valueOf(jsonObject));
                            // Any success value other than 1 only shows the server message.
                            if (jsonObject.getInt("success") == 1) {
                                switch (data) {
                                    case "data":
                                        // The message becomes the empty-list text, which is shown
                                        // only if no rows are loaded.
                                        tvNoAppointment.setText(jsonObject.getString("message"));
                                        setData_ListView(activity);
                                        // service hours and their page, read by Schedule_Appointments
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString("schduletimes", jsonObject.getJSONArray("schduletimes").toString());
                                        editor.putString("schedule_url", jsonObject.getString("schedule_url"));
                                        editor.commit();
                                        break;

                                    case "specificscheduleappointment":
                                        // The full reply is handed over through preferences before
                                        // the edit screen opens.
                                        sharedPreferences.edit().putString("edit_json", response).commit();
                                        ((Drawer_MyPCP) activity).getFragment(new Schedule_Appointments(), -1);
                                        break;

                                    default:
                                        // Example: cancelling the second of three rows leaves two;
                                        // cancelling the last remaining row shows the empty text.
                                        listAppointments.remove(cancelPos);
                                        appointment_adaptor.notifyDataSetChanged();
                                        if (appointment_adaptor.getCount() == 0) {
                                            tvNoAppointment.setVisibility(View.VISIBLE);
                                        }
                                        Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                        break;
                                }
                            } else {
                                Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            progressCircle.setVisibility(View.GONE);
                            String message = "MYPCP app encountered an internal error. Please try again.";
                            // Only errors with no response get a specific text; all others keep
                            // the generic one.
                            if (error.networkResponse == null) {
                                if (error.getClass().equals(TimeoutError.class)) {
                                    message = "Request timeout";
                                } else if (error.getClass().equals(NoConnectionError.class)) {
                                    message = "Failed to connect server";
                                }
                            }
                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });

        stringRequest.setShouldCache(false);
        // One retry after the first attempt; with caching off, every call reaches the server.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * "data" asks for the full schedule. Any other value is sent as the function name together
     * with the row id from strServiceID. The remaining fields are session values from preferences,
     * null when never stored.
     */
    private HashMap<String, String> map_Key_Value(String data) {
        HashMap<String, String> map = new HashMap<>();
        if (data.equals("data")) {
            map.put("function", "allschedule");
        } else {
            // "specificscheduleappointment" or "cancelschedule", as the adaptor passes them
            map.put("function", data);
            map.put(SCHEDULE_SERVICE_ID, strServiceID);
        }
        map.put("ContractID", sharedPreferences.getString("contract_id", null));
        map.put("CustomerID", sharedPreferences.getString("customer_id", null));
        map.put("user_id", sharedPreferences.getString("user_id", null));
        map.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
        map.put("os", "android");
        map.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
        map.put("auth_token", sharedPreferences.getString("auth_token", null));
        return map;
    }

    /**
     * Turns each allschedule item into a row map. All eleven keys must be present: one missing key
     * throws, and the remaining items and the adapter setup are skipped.
     */
    private void setData_ListView(FragmentActivity activity) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("allschedule");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put(TITLE, object.getString(TITLE));
                map.put(SCHEDULE_SERVICE, object.getString(SCHEDULE_SERVICE));
                map.put(MESSAGE, object.getString(MESSAGE));
                map.put(TOTAL_COMMENT, object.getString(TOTAL_COMMENT));
                map.put(SUGGESTED_DATE_TIME, object.getString(SUGGESTED_DATE_TIME));
                map.put(SCHEDULE_DATE_TIME, object.getString(SCHEDULE_DATE_TIME));
                map.put(TOTAL_UNREAD, object.getString(TOTAL_UNREAD));
                map.put(SCHEDULE_SERVICE_ID, object.getString(SCHEDULE_SERVICE_ID));
                map.put(CREATED_DATE, object.getString(CREATED_DATE));
                map.put(UPLOAD_IMAGE, object.getString(UPLOAD_IMAGE));
                map.put(THREAD_ID, object.getString(THREAD_ID));
                listAppointments.add(map);
            }
            appointment_adaptor = new Appointment_Adaptor(activity, listAppointments);
            // An empty list leaves the ListView without an adapter and shows the empty text
            // instead.
            if (appointment_adaptor.getCount() != 0) {
                lvAppointments.setAdapter(appointment_adaptor);
            } else {
                tvNoAppointment.setVisibility(View.VISIBLE);
            }
            // The flag defaults to true, so with nothing stored the list goes to row 0. After a
            // tap on row 5, a reload scrolls to row 5; after the back key the flag is false and no
            // position is restored.
            if (sharedPreferences.getBoolean("chatPosBoolean", true)) {
                lvAppointments.setSelection(sharedPreferences.getInt("chatPos", 0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        stringRequest.cancel();
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view takes focus so that its key listener receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On back, clears the saved position so the next load does not restore it, stops
                // the request and opens the dashboard; returning true consumes the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.remove("chatPos");
                    editor.putBoolean("chatPosBoolean", false);
                    editor.commit();
                    stringRequest.cancel();
                    ((Drawer_MyPCP) getActivity()).getFragment(new DashBoard_MyPCP(), -2);
                    return true;
                }
                return false;
            }
        });
    }
}
