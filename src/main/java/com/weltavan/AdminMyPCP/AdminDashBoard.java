/*
 * Shows the admin landing screen inside the drawer activity and configures it from a single server
 * call. The first onCreateView inflates and caches the view, resets some saved preferences and
 * sets which drawer widgets are shown. onViewCreated then posts a form request built from the
 * stored login values. On success the response stores a logo URL and three enable flags, and
 * setView_Data applies them to the image and buttons. Each button swaps in another fragment
 * through the host activity, which must be Drawer_MyPCP because getActivity() is cast to it.
 * Pressing back on the root view finishes the activity.
 */
package com.weltavan.AdminMyPCP;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.weltavan.AdminMyPCP.Admin_Chat.Admin_Appointment.Admin_Schedule_Appoinment;
import com.weltavan.AdminMyPCP.Admin_Chat.Admin_MainChat;
import com.weltavan.Guest_Role.Guest_More_Products;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;
import com.weltavan.Service_Schedule.Schedule_Services;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONObject;

public class AdminDashBoard extends Fragment  implements View.OnClickListener{

   private HttpStringRequest stringRequest;
   private JSONObject jsonObject;
   ProgressBar progressBar;
   Button btnRedeem,btnAddmoreProducts,btnServiceVideo,btnYourChat;
   private SharedPreferences sharedPreferences;

   private String strDealerLogo,strUserChatEnable,strUserServiceVideoEnable,strVSC_Enable;
   ImageView imgDealerLogo;
   /**
    * Cached root view. Because it outlives the view lifecycle, a later onCreateView hands back the
    * same widgets instead of inflating and wiring them again.
    */
   View view;
   /**
    * Becomes true when onCreateView returns the cached view, so onViewCreated does not repeat the
    * network request on later creations.
    */
   boolean isView = false;

   public AdminDashBoard() {
      // Required empty public constructor
   }


   @Nullable
   @Override
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      // Only the first creation inflates, reads preferences and sets drawer visibility; every
      // later call skips straight to the chat-icon block and returns the same view.
      if (view == null){
         view = inflater.inflate(R.layout.admin_dashboard, container, false);
         // "my_prefs" is the same file AdminHome reads for user_id, pcp_user_id and the role id.
         sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
         ((Drawer_MyPCP)getActivity()).strBack ="dash";
         System.out.println(sharedPreferences.getString("user_id",null)+" "+sharedPreferences.getString("pcp_user_id",null)+" "+sharedPreferences.getString("user_cizacl_role_id",null));
         init_Widgets(view);
         Drawer_MyPCP.layoutBottom.setVisibility(View.GONE);
         Drawer_MyPCP.btnTempSave.setVisibility(View.GONE);
         Drawer_MyPCP.btnAddContract.setVisibility(View.VISIBLE);
         Drawer_MyPCP.btnlogoutAdmin.setVisibility(View.VISIBLE);
         Drawer_MyPCP.btnTempListing.setVisibility(View.VISIBLE);
         Drawer_MyPCP.layout_AdminSalesChat.setVisibility(View.VISIBLE);
         // Each first build stores "temp" as false, "id" as empty and "tempback" as "1". commit()
         // writes these synchronously before the method continues.
         SharedPreferences.Editor editor = sharedPreferences.edit();
         editor.putBoolean("temp", false);
         editor.putString("id","");
         editor.putString("tempback","1");
         editor.commit();
         Drawer_MyPCP.tvAdminRef_Count.setText(sharedPreferences.getString("ReferralUnreadCount",null));
      } else {
           isView = true;
      }
      // The static image views on the two chat screens may not be set yet. Any exception here is
      // only logged, and the view is still returned.
      try {
         Admin_MainChat.imgAppoint.setVisibility(View.GONE);
         Admin_MainChat.imgFavourite.setVisibility(View.GONE);
         Admin_MainChat.imgRead_UNread.setVisibility(View.GONE);
         Admin_MainChat.imgFlag.setVisibility(View.GONE);
         Admin_Schedule_Appoinment.imgAppoint.setVisibility(View.GONE);
         Admin_Schedule_Appoinment.imgFavourite.setVisibility(View.GONE);
         Admin_Schedule_Appoinment.imgRead_UNread.setVisibility(View.GONE);
         Admin_Schedule_Appoinment.imgFlag.setVisibility(View.GONE);
      }catch (Exception e){
         Log.d("json eror admindasboard", e.getMessage());
      }

      return view;
   }

   private void init_Widgets(View view) {
      progressBar = (ProgressBar)view.findViewById(R.id.pbAdminDashB);
      btnRedeem = (Button)view.findViewById(R.id.btnAdminDashhBoard_Redeem);
      btnAddmoreProducts = (Button)view.findViewById(R.id.btnAdminDashhBoard_AddMoreP);
      btnServiceVideo = (Button)view.findViewById(R.id.btnAdminDashhBoard_Video);
      btnYourChat = (Button)view.findViewById(R.id.btnAdminDashhBoard_Chats);
      imgDealerLogo = (ImageView)view.findViewById(R.id.imgAdminDashBoard);

      btnRedeem.setOnClickListener(this);
      btnAddmoreProducts.setOnClickListener(this);
      btnServiceVideo.setOnClickListener(this);
      btnYourChat.setOnClickListener(this);
   }

   @Override
   public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // False only on the first creation of this instance, so the adminhome request runs once per
      // instance.
      if (!isView) {
         services_Webservices();
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      // Set again on every resume, not just when the view is first built.
      Drawer_MyPCP.layout_AdminSalesChat.setVisibility(View.VISIBLE);
   }

   @Override
   public void onClick(View v) {

      // Each button opens a fresh fragment instance through getFragment, always with the argument
      // -1.
      switch (v.getId()){
         case R.id.btnAdminDashhBoard_Redeem:
            ((Drawer_MyPCP) getActivity()).getFragment(new AdminHome(), -1);
            break;

         case R.id.btnAdminDashhBoard_AddMoreP:
            ((Drawer_MyPCP) getActivity()).getFragment(new Guest_More_Products(), -1);
            break;

         case R.id.btnAdminDashhBoard_Video:
            ((Drawer_MyPCP) getActivity()).getFragment(new Schedule_Services(), -1);
            break;

         case R.id.btnAdminDashhBoard_Chats:
            ((Drawer_MyPCP) getActivity()).getFragment(new Admin_MainChat(), -1);
            break;
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
   }

   private void services_Webservices() {
      // The progress bar stays visible until either callback hides it.
      progressBar.setVisibility(View.VISIBLE);
      HashMap<String, String> params = new HashMap<>();
      params.put("function", "adminhome");
      params.put("user_id", sharedPreferences.getString("user_id", null));
      params.put("pcp_user_id", sharedPreferences.getString("pcp_user_id", null));
      params.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
      params.put("auth_token", sharedPreferences.getString("auth_token",null));
      // Concatenating with "" turns a null token into the text "null" rather than leaving a null
      // value in the map.
      params.put("regid",""+FirebaseInstanceId.getInstance().getToken());
      Log.d("json params", params.keySet().toString());
      stringRequest = new HttpStringRequest("https://dealer-service.example/mobile/webservices/final.php?version=9", params,
              new Response.Listener<String>() {

                 @Override
                 public void onResponse(String response) {
                    progressBar.setVisibility(View.GONE);
                    try {
                       jsonObject = new JSONObject(response);
                       Log.d("JSonREsponse", String.valueOf(jsonObject));
                       // A missing or non-numeric "success" field makes getInt throw. The catch
                       // below only logs it, so no message is shown.
                       final int intStatus = jsonObject.getInt("success");
                       // Any value other than 1 shows a toast and leaves the logo and flag fields
                       // unchanged.
                       if (intStatus == 1) {
                         strDealerLogo = jsonObject.getString("DealerLogo");
                         strUserChatEnable = jsonObject.getString("UserChatEnable");
                         strUserServiceVideoEnable = jsonObject.getString("UserServiceVideoEnable");
                         strVSC_Enable = jsonObject.getString("UserVscEnable");
                         setView_Data();

                       } else {
                          Toast.makeText(getActivity(), "No Valid Data", Toast.LENGTH_LONG).show();
                       }

                    } catch (Exception exception) {
                       Log.d("json", exception.getMessage());
                    }

                 }
              }, new Response.ErrorListener() {

         @Override
         public void onErrorResponse(VolleyError error) {
            progressBar.setVisibility(View.GONE);
            try {
               String msg = "MyPCP app encountered an internal error. Please try again.";
               // A more specific message is chosen only when there was no HTTP response at all.
               // For example, a timeout shows "Request timeout", while a server error status keeps
               // the generic message.
               if(error.networkResponse == null) {
                  if(error.getClass().equals(TimeoutError.class)) {
                     msg = "Request timeout";
                  }else if(error.getClass().equals(NoConnectionError.class)) {
                     msg = "Failed to connect server";
                  }
               }
               Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            } catch (NullPointerException e) {

            }
         }
      });

      // Responses are not cached, so each dashboard load asks the server again.
      stringRequest.setShouldCache(false);
      // The retry policy is given an initial timeout of 0 ms, one retry and a backoff multiplier
      // of 1.0.
      stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
      AppSingleton.getInstance().addToRequestQueue(stringRequest);
   }

   /**
    * Buttons are only ever made visible here, never hidden. A flag of "0" or any other text leaves
    * the button as the layout defines it.
    */
   private void setView_Data() {

      Log.d("json",strDealerLogo);
      // The placeholder drawable shows until Picasso finishes loading the logo URL into the image.
      Picasso.with(getActivity()).load(strDealerLogo).placeholder(R.drawable.dealer_logo).into(imgDealerLogo);
      if (strUserChatEnable.equals("1")) {
         btnYourChat.setVisibility(View.VISIBLE);
      }
      if (strUserServiceVideoEnable.equals("1")) {
         btnServiceVideo.setVisibility(View.VISIBLE);
      }
      if (strVSC_Enable.equals("1")) {
         btnAddmoreProducts.setVisibility(View.VISIBLE);
      }

   }

   @Override
   public void onActivityCreated(@Nullable Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      // The root view must be focusable and focused for its key listener to receive the back key.
      this.getView().setFocusableInTouchMode(true);
      this.getView().requestFocus();
      this.getView().setOnKeyListener(new View.OnKeyListener() {
         @Override
         public boolean onKey(View v, int keyCode, KeyEvent event) {

            // Reacts only to the key-down event of back. The activity is finished, and returning
            // false leaves the event unconsumed.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
               if (keyCode == KeyEvent.KEYCODE_BACK) {
                  getActivity().finish();
                  return false;
               }
            }

            return false;
         }
      });
   }
}
