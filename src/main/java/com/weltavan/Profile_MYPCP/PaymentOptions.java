/*
 * Shows the user's saved payment cards, fetched from a remote service, and lets the user add, edit
 * or delete them through dialogs. Every server call goes through services_Webservices, which
 * builds its parameters with map_Key_Value and mapValue from an action name ("data", "add",
 * "update" or "delete"). On success it updates the shared in-memory row list and notifies its
 * adapter. The first "data" call also delivers the state and country lists that the card dialog
 * later loads into its spinners, so the dialog depends on that call having succeeded. Spinner
 * choices are captured in onItemSelected into fields that validation and request building read
 * later, and one AlertDialog field is reused and replaced after submit, delete or close.
 */
package com.weltavan.Profile_MYPCP;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.weltavan.Adaptor_MYPCP.Paymentopion_Adaptor;
import com.weltavan.Adaptor_MYPCP.SpinnerAdaptor;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is also the selection listener for all five dialog spinners; onItemSelected tells
 * them apart by view id.
 */
public class PaymentOptions extends Fragment implements AdapterView.OnItemSelectedListener {

	/**
	 * Read for the parameters common to every request and for the saved list scroll position.
	 */
	private static SharedPreferences sharedPreferences;
	/**
	 * Rows backing the list adapter, each keyed by the PAYMENT_* constants; add, update and delete
	 * responses edit this list directly and then notify the adapter.
	 */
	private static ArrayList<HashMap<String, String>> arrayList;

	/**
	 * Parameters for the next request, rebuilt from scratch by mapValue on every call.
	 */
	private HashMap<String, String> map;
	private HttpStringRequest stringRequest;
	private FragmentActivity mContext;
	/**
	 * Last parsed response; setData_ListView reads "creditcardlist" from it, so it must be
	 * assigned before that call.
	 */
	private JSONObject jsonObject;

	/**
	 * Error text shown under a required field left blank.
	 */
	private static final String str_loginMsg = "Please type here";

	private TextView tvNoCreditCard;

	private Button btnAddCredit_Card;
	private static Paymentopion_Adaptor paymentopion_adaptor;
	/**
	 * Required fields, aligned by index with arrTExtinpuName so that checkEditTExtEmpty can pair
	 * field i with layout i.
	 */
	private EditText[] arrEditextName;
	private TextInputLayout[] arrTExtinpuName;
	/**
	 * Row index for a pending update or delete, set by buyDialogue or dilague_Delete before the
	 * request; the success handler replaces or removes this row.
	 */
	private int updatePosition;
	ListView lvPaymentOption;
	/**
	 * State id, compared with "-00" to detect the SELECT row; strCode holds the state code that is
	 * actually sent.
	 */
	private String strState;
	private String strCode;
	private String strCountry;
	private String strCreditID;
	private String strCardNo;
	private String strExpireyDate;
	private String strCCV2;
	private EditText etName, etCardName, etCCV, etCompany, etAddress, etCity, etZip, etPhone;
	private TextInputLayout tiName, tiCardName, tiCCV, tiCompany, tiAddress, tiCity, tiZip, tiPhone;
	/**
	 * Index 0 is the SELECT row, so spinner positions equal list indexes in selectState and
	 * selectCountry.
	 */
	static ArrayList<ProfileState> arrayListState;
	static ArrayList<ProfileCountry> arrayListCountry;
	/**
	 * Filled by the "data" response; until then it is null, and the catch in setSpinnerState
	 * leaves only the SELECT row.
	 */
	private static JSONArray jsonArray_State;
	private static JSONArray jsonArrayCountry;
	private static ProgressBar progressCircle;
	/**
	 * Selected card type position: 0 is the generic image, and 1 to 6 line up with mResources, the
	 * patterns in checkCreditCard_Type and the labels in creditType.
	 */
	private static int spinnerCredit_Type;
	private ArrayList<String> arrSpinnerMonth;
	private ArrayList<String> arrSpinnerYear;

	private ArrayList<String> listOfPattern;
	private static AlertDialog alertDialog;
	private String strAddCard;
	private String strCreditCardId;
	private String strMonth, strYear;
	private String strPhone;

	public static final String PAYMENT_CARDNO = "card_no";
	public static final String PAYMENT_CARD_NAME = "card_name";
	public static final String PAYMENT_CARD_TYPE = "card_type";
	public static final String PAYMENT_EXPIREY_DATE = "expiry_date";
	public static final String PAYMENT_ACTUAL_CARDNO = "actual_card_no";
	public static final String PAYMENT_CCV2 = "ccv2";
	public static final String CREDITCARD_ID = "credit_card_id";
	public static final String PAYMENT_COMPANY = "Company";
	public static final String PAYMENT_ADDRESS = "Address";
	public static final String PAYMENT_CITY = "City";
	public static final String PAYMENT_ZIP = "Zip";
	public static final String PAYMENT_PHONE = "Phone";
	public static final String PAYMENT_STATE = "State";
	public static final String PAYMENT_COUNTRY = "Country";

	/**
	 * Order must stay aligned with creditType and the pattern array, because the spinner position
	 * is used as the index into both.
	 */
	Integer[] mResources = { R.drawable.creditcard_type, R.drawable.visa, R.drawable.discover, R.drawable.mastercard,
			R.drawable.americanexpress, R.drawable.jcb, R.drawable.dinnerclub, };

	Spinner spinnerdate, spinnerMonth, spinner_CardName, spinnerCardType, spinnerCountry, spinnerState;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.payment_option, container, false);
		// Preferences read later by mapValue and setData_ListView.
		sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
		init_Widgtes(view);
		// Created here because buyDialogue calls isShowing on it before building anything.
		alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
		return view;
	}

	private void init_Widgtes(View view) {
		progressCircle = (ProgressBar) view.findViewById(R.id.pbPaymentOption);
		tvNoCreditCard = (TextView) view.findViewById(R.id.tvNoPayment);
		btnAddCredit_Card = (Button) view.findViewById(R.id.btnAddcreditCard);
		btnAddCredit_Card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type "card" selects add mode: buyDialogue skips setData, so the other string
				// arguments never reach the fields, and the pay button sends "add".
				buyDialogue(getActivity(), "card", "card", "card", "card", "card", "card", 0, "card", "card", "card", "card", "card", "card", "card");
			}
		});
	}

	/*
	 * This is a method fired when the Layout of the fragment completely loads.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Reset before the fetch so that setData_ListView appends to an empty list.
		arrayList = new ArrayList<>();
		lvPaymentOption = (ListView) view.findViewById(R.id.lvPayement);
		// The "data" call returns the card list together with the state and country arrays.
		services_Webservices("data", getActivity());

	}

	/**
	 * Validates and builds parameters, then queues the request; if validation fails it returns
	 * without sending. On success the handler branches on the same action name it was called with.
	 */
	public void services_Webservices(final String name, final FragmentActivity context) {
		this.mContext = context;

		// False only for add or update when a check fails, and the message has already been shown.
		if (map_Key_Value(name, context) == false) {
			return;
		}

		stringRequest = new HttpStringRequest("https://api.example/mobile/webservices/final.php?version=9", map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// The progress bar is hidden on every response, whether or not it reports
					// success.
					progressCircle.setVisibility(View.GONE);
					jsonObject = new JSONObject(response);
					// Only "success" equal to 1 updates the list; any other value gives a generic
					// toast.
					if (jsonObject.getInt("success") == 1) {
						if (name.equals("update")) {
							Log.d("JSonREsponse", "update");
							HashMap<String, String> map = new HashMap<>();

							// Masks the number for display: "1234 5678 9012 3456" becomes
							// "1234567890123456", lastfour is "3456", the regex "." turns every
							// character into "*", and the result is "************3456". Validation
							// requires at least 7 digits, so the substring cannot go out of range.
							String strCardNo = etCardName.getText().toString().replaceAll(" ", "");
							String lastfour = strCardNo.substring(strCardNo.length() - 4);
							String strNewCardNo = strCardNo.replaceAll(".", "*");
							strCardNo = strNewCardNo.substring(0, strNewCardNo.length() - 4) + lastfour;

							map.put(PAYMENT_CARDNO, strCardNo);
							map.put(PAYMENT_CARD_NAME, etName.getText().toString().trim());
							map.put(PAYMENT_CARD_TYPE, creditType());
							map.put(CREDITCARD_ID, strCreditCardId);
							// Expiry is stored as month-year joined by "-", the same format
							// setData splits when the card is edited.
							map.put(PAYMENT_EXPIREY_DATE, strMonth + "-" + strYear);
							// The unmasked number is kept in the row alongside the masked one.
							map.put(PAYMENT_ACTUAL_CARDNO, etCardName.getText().toString().replaceAll(" ", ""));

							map.put(PAYMENT_COMPANY, etCompany.getText().toString().trim());
							map.put(PAYMENT_ADDRESS, etAddress.getText().toString().trim());
							map.put(PAYMENT_CITY, etCity.getText().toString().trim());
							map.put(PAYMENT_ZIP, etZip.getText().toString().trim());

							map.put(PAYMENT_PHONE, strPhone);
							map.put(PAYMENT_STATE, strCode);
							map.put(PAYMENT_COUNTRY, strCountry);
							// Replaces the edited row in place, using the position captured when
							// its dialog was opened.
							arrayList.set(updatePosition, map);
							paymentopion_adaptor.notifyDataSetChanged();
							Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();

						} else if (name.equals("add")) {
							HashMap<String, String> map = new HashMap<>();
							String strCardNo = etCardName.getText().toString().replaceAll(" ", "");
							String lastfour = strCardNo.substring(strCardNo.length() - 4);
							String strNewCardNo = strCardNo.replaceAll(".", "*");
							strCardNo = strNewCardNo.substring(0, strNewCardNo.length() - 4) + lastfour;
							map.put(PAYMENT_CARDNO, strCardNo);
							map.put(PAYMENT_CARD_NAME, etName.getText().toString().trim());
							map.put(PAYMENT_CARD_TYPE, creditType());
							// An added card takes its id from the server response, unlike update,
							// which reuses strCreditCardId.
							map.put(CREDITCARD_ID, jsonObject.getString(CREDITCARD_ID));
							map.put(PAYMENT_EXPIREY_DATE, strMonth + "-" + strYear);
							map.put(PAYMENT_ACTUAL_CARDNO, etCardName.getText().toString().replaceAll(" ", ""));
							map.put(PAYMENT_COMPANY, etCompany.getText().toString().trim());
							map.put(PAYMENT_ADDRESS, etAddress.getText().toString().trim());
							map.put(PAYMENT_CITY, etCity.getText().toString().trim());
							map.put(PAYMENT_ZIP, etZip.getText().toString().trim());
							map.put(PAYMENT_PHONE, strPhone);
							map.put(PAYMENT_STATE, strCode);
							map.put(PAYMENT_COUNTRY, strCountry);
							// New cards go to the top of the list.
							arrayList.add(0, map);
							paymentopion_adaptor.notifyDataSetChanged();
							// A visible empty label means no adapter was attached, because
							// setData_ListView only attaches it when rows exist, so it is attached
							// here.
							if (tvNoCreditCard.isShown()) {
								lvPaymentOption.setAdapter(paymentopion_adaptor);
								tvNoCreditCard.setVisibility(View.GONE);
								lvPaymentOption.setVisibility(View.VISIBLE);
							}
							Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
						} else if (name.equals("delete")) {
							// Removes the row whose position dilague_Delete stored.
							arrayList.remove(updatePosition);
							paymentopion_adaptor.notifyDataSetChanged();
							Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
						} else {
							// Only the "data" action reaches this branch; the arrays are kept for
							// later dialog spinners.
							jsonArray_State = jsonObject.getJSONArray("States");
							jsonArrayCountry = jsonObject.getJSONArray("CountryList");
							setData_ListView(context);
							// The server message becomes the empty-list text, which is visible
							// only when no rows came back.
							tvNoCreditCard.setText(jsonObject.getString("message"));
						}
					} else {
						progressCircle.setVisibility(View.GONE);
						Toast.makeText(context, "No Valid Data", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					progressCircle.setVisibility(View.GONE);
					String message = "ACME app encountered an internal error. Please try again.";
					// The message is chosen by error class only when no HTTP response arrived;
					// server errors keep the generic text.
					if (error.networkResponse == null) {
						if (error.getClass().equals(TimeoutError.class))
							message = "Request timeout";
						else if (error.getClass().equals(NoConnectionError.class))
							message = "Failed to connect server";
					}
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();

				} catch (NullPointerException e) {
				}

			}
		});
		// Caching is off, so each call asks the server afresh.
		stringRequest.setShouldCache(false);
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppSingleton.getInstance().addToRequestQueue(stringRequest);

	}

	/**
	 * For add and update, checks run in order: required text, card number against the chosen type,
	 * state, then country, and the first failure stops with a message. It then normalises the
	 * phone number, swaps the dialog and shows progress. Every other action goes straight to
	 * mapValue. Returns true whenever parameters were built.
	 */
	private boolean map_Key_Value(String name, FragmentActivity context) {

		if (name.equals("update") || name.equals("add")) {
			if (checkEditTExtEmpty() == false) {
				return false;
			}

			if (checkCreditCard_Type(context, "add") == false) {
				return false;
			}

			// "-00" is the id of the SELECT row at index 0 of the state list.
			if (strState.equals("-00")) {
				Toast.makeText(context, "Please select state", Toast.LENGTH_LONG).show();
				return false;
			}

			if (strCountry.equals("-00")) {
				Toast.makeText(context, "Please select country", Toast.LENGTH_LONG).show();
				return false;
			}

			strPhone = etPhone.getText().toString();
			// After the phone formatter, "(555) 123-4567" becomes "555 123-4567" and then
			// "555-123-4567".
			strPhone = strPhone.replace("(", "").replace(")", "").replace(" ", "-");

			// The dialog is replaced before the response arrives; the EditText fields still point
			// at its views, and the success handler reads their text.
			alertDialog.dismiss();
			alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).create();
			progressCircle.setVisibility(View.VISIBLE);
		}
		mapValue(name, context);
		return true;
	}

	/**
	 * The "function" entry picks the server operation. Any action other than data, delete or add
	 * is treated as an update.
	 */
	private void mapValue(String name, FragmentActivity context) {
		map = new HashMap<>();
		if (name.equals("data")) {
			map.put("function", "creditcardlist");
		} else if (name.equals("delete")) {
			map.put("function", "deletecreditcard");
			map.put(CREDITCARD_ID, strCreditCardId);

			// Delete also closes and replaces the shared card dialog and shows progress here,
			// because map_Key_Value skips those steps for it.
			alertDialog.dismiss();
			alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).create();
			progressCircle.setVisibility(View.VISIBLE);

		} else if (name.equals("add")) {
			map.put("function", "addcreditcard");
			map.put(PAYMENT_CARDNO, etCardName.getText().toString().replaceAll(" ", ""));
			map.put(PAYMENT_CARD_NAME, etName.getText().toString().trim());
			map.put(PAYMENT_CARD_TYPE, creditType());
			map.put(PAYMENT_EXPIREY_DATE, strMonth + "-" + strYear);

			map.put(PAYMENT_COMPANY, etCompany.getText().toString().trim());
			map.put(PAYMENT_ADDRESS, etAddress.getText().toString().trim());
			map.put(PAYMENT_CITY, etCity.getText().toString().trim());
			map.put(PAYMENT_ZIP, etZip.getText().toString().trim());
			map.put(PAYMENT_PHONE, strPhone);
			map.put(PAYMENT_STATE, strCode);
			map.put(PAYMENT_COUNTRY, strCountry);
		} else {
			map.put("function", "updatecreditcard");
			map.put(PAYMENT_CARDNO, etCardName.getText().toString().replaceAll(" ", ""));
			map.put(PAYMENT_CARD_NAME, etName.getText().toString().trim());
			map.put(PAYMENT_CARD_TYPE, creditType());
			map.put(CREDITCARD_ID, strCreditCardId);
			map.put(PAYMENT_EXPIREY_DATE, strMonth + "-" + strYear);

			map.put(PAYMENT_COMPANY, etCompany.getText().toString().trim());
			map.put(PAYMENT_ADDRESS, etAddress.getText().toString().trim());
			map.put(PAYMENT_CITY, etCity.getText().toString().trim());
			map.put(PAYMENT_ZIP, etZip.getText().toString().trim());
			map.put(PAYMENT_PHONE, strPhone);
			map.put(PAYMENT_STATE, strCode);
			map.put(PAYMENT_COUNTRY, strCountry);
		}

		// Common parameters
		map.put("user_id", sharedPreferences.getString("user_id", null));
		// These entries are added to every request; a missing preference key yields a null value.
		map.put("ContractID", sharedPreferences.getString("contract_id", null));
		map.put("CustomerID", sharedPreferences.getString("customer_id", null));
		map.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
		map.put("os", "android");
		map.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
		map.put("auth_token", sharedPreferences.getString("auth_token", null));
	}

	/**
	 * Stops at the first blank field, so only that field shows an error and takes focus. Company,
	 * CCV and phone are not in the array, so they are optional.
	 */
	private boolean checkEditTExtEmpty() {
		for (int i = 0; i < arrEditextName.length; i++) {
			if (checkUserame(arrEditextName[i], arrTExtinpuName[i], str_loginMsg) == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Text that is only whitespace counts as empty.
	 */
	private boolean checkUserame(EditText editText, TextInputLayout textInputLayout, String strMessage) {

		if (editText.getText().toString().trim().isEmpty()) {
			textInputLayout.setError(strMessage);
			requestFocus(editText);
			return false;

		} else {
			textInputLayout.setErrorEnabled(false);
		}
		return true;
	}

	private void requestFocus(View view) {
		// The keyboard is forced visible only if the field accepts focus; mContext is set by
		// services_Webservices.
		if (view.requestFocus()) {
			mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}

	}

	/**
	 * Turns the card type position into the label sent to the server; 0 or any unknown value gives
	 * an empty string.
	 */
	private String creditType() {
		switch (spinnerCredit_Type) {

		case 1:
			return "Visa";
		case 2:
			return "discover";
		case 3:
			return "Mastercard";
		case 4:
			return "AmericanExpress";
		case 5:
			return "JCB";
		case 6:
			return "DinersClub";
		default:
			return "";
		}

	}

	/**
	 * Builds one row per "creditcardlist" entry. getString throws on a missing key, which jumps to
	 * the catch before the adapter is created.
	 */
	private void setData_ListView(Activity context) {
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("creditcardlist");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				HashMap<String, String> map = new HashMap<>();

				map.put(PAYMENT_CARDNO, object.getString(PAYMENT_CARDNO));
				map.put(PAYMENT_CARD_NAME, object.getString(PAYMENT_CARD_NAME));
				map.put(PAYMENT_CARD_TYPE, object.getString(PAYMENT_CARD_TYPE));
				map.put(PAYMENT_EXPIREY_DATE, object.getString(PAYMENT_EXPIREY_DATE));
				map.put(PAYMENT_ACTUAL_CARDNO, object.getString(PAYMENT_ACTUAL_CARDNO));
				map.put(PAYMENT_CCV2, object.getString(PAYMENT_CCV2));
				map.put(CREDITCARD_ID, object.getString(CREDITCARD_ID));

				map.put(PAYMENT_COMPANY, object.getString(PAYMENT_COMPANY));
				map.put(PAYMENT_ADDRESS, object.getString(PAYMENT_ADDRESS));
				map.put(PAYMENT_CITY, object.getString(PAYMENT_CITY));
				map.put(PAYMENT_ZIP, object.getString(PAYMENT_ZIP));
				map.put(PAYMENT_PHONE, object.getString(PAYMENT_PHONE));
				map.put(PAYMENT_STATE, object.getString(PAYMENT_STATE));
				map.put(PAYMENT_COUNTRY, object.getString(PAYMENT_COUNTRY));

				arrayList.add(map);

			}
			// The adapter is created even when the list is empty, so a later add can notify it and
			// attach it.
			paymentopion_adaptor = new Paymentopion_Adaptor(getActivity(), arrayList);
			if (paymentopion_adaptor.getCount() != 0) {
				lvPaymentOption.setAdapter(paymentopion_adaptor);
			} else {
				tvNoCreditCard.setVisibility(View.VISIBLE);
			}

			// Restores the saved list position whenever "chatPosBoolean" is true or absent.
			if (sharedPreferences.getBoolean("chatPosBoolean", true)) {
				lvPaymentOption.setSelection(sharedPreferences.getInt("chatPos", 0));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the position and id first, because the confirm button sends "delete", which reads
	 * both.
	 */
	public void dilague_Delete(int position, final FragmentActivity context, String creditID) {

		this.updatePosition = position;
		this.strCreditCardId = creditID;
		AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
		alert.setMessage("Are you sure you to want delete this credit card?").setCancelable(false).setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				services_Webservices("delete", context);
			}
		});
		alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		LayoutInflater inflater = context.getLayoutInflater();
		View customTitleView = inflater.inflate(R.layout.dialogue_titleview, null);
		alert.setCustomTitle(customTitleView);

		TextView tvDialogue = (TextView) customTitleView.findViewById(R.id.tvDialogueTitle);
		tvDialogue.setText("Delete Glovie Data");
		// The slide animation is set on the host activity's window attributes.
		context.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
		alert.show();
	}

	/**
	 * Builds the card dialog only when the shared dialog is not already showing, so repeated taps
	 * do not stack dialogs. It looks up all views, wires listeners, fills the spinners and, in
	 * edit mode, pre-fills the fields. Position and id are stored for the update success handler.
	 */
	public void buyDialogue(final FragmentActivity context, String name, String type, String cardName, String cardNo, String expDate, String strCreditId, int position, String company, String address, String city, String zip, String phone, String state, String country) {
		this.strCreditCardId = strCreditId;
		this.updatePosition = position;
		Log.d("state", state);
		if (!alertDialog.isShowing()) {
			LayoutInflater inflater = context.getLayoutInflater();
			View customTitleView = null;
			View buyer = inflater.inflate(R.layout.payment_dialoge, null);

			alertDialog.setView(buyer);
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			customTitleView = inflater.inflate(R.layout.dialogue_titleview, null);
			alertDialog.setCustomTitle(customTitleView);
			TextView tvDialogue = (TextView) customTitleView.findViewById(R.id.tvDialogueTitle);
			tvDialogue.setText("Update");

			spinnerdate = (Spinner) buyer.findViewById(R.id.spinner_Year_PlanShop);
			spinnerMonth = (Spinner) buyer.findViewById(R.id.spinner_DatePlan_Shop);
			spinnerCardType = (Spinner) buyer.findViewById(R.id.spinner_CardType_Shop);

			spinnerState = (Spinner) buyer.findViewById(R.id.spinnerStateShopName);
			spinnerCountry = (Spinner) buyer.findViewById(R.id.spinnerCountryShopName);
			// This fragment receives all spinner selections and copies them into fields.
			spinnerdate.setOnItemSelectedListener(this);
			spinnerMonth.setOnItemSelectedListener(this);
			spinnerCardType.setOnItemSelectedListener(this);
			spinnerState.setOnItemSelectedListener(this);
			spinnerCountry.setOnItemSelectedListener(this);

			etName = (EditText) buyer.findViewById(R.id.et_NameBuyShop);
			etCardName = (EditText) buyer.findViewById(R.id.et_CreditCard_buy);
			etCCV = (EditText) buyer.findViewById(R.id.et_Ccv_Buy);
			etCompany = (EditText) buyer.findViewById(R.id.et_CompanyBuyShop);
			etAddress = (EditText) buyer.findViewById(R.id.et_AddressBuyShop);
			etCity = (EditText) buyer.findViewById(R.id.et_CityBuyShop);
			etZip = (EditText) buyer.findViewById(R.id.et_ZipBuyShop);
			etPhone = (EditText) buyer.findViewById(R.id.et_PhoneBuyShop);

			tiName = (TextInputLayout) buyer.findViewById(R.id.input_BuyShopName);
			tiCardName = (TextInputLayout) buyer.findViewById(R.id.input_Credit_Card_Buy);
			tiCCV = (TextInputLayout) buyer.findViewById(R.id.ticcv_shop);
			tiCompany = (TextInputLayout) buyer.findViewById(R.id.input_BuyShopCompany);
			tiAddress = (TextInputLayout) buyer.findViewById(R.id.input_BuyShopAddress);
			tiCity = (TextInputLayout) buyer.findViewById(R.id.input_BuyShopCity);
			tiZip = (TextInputLayout) buyer.findViewById(R.id.input_BuyShopZip);
			tiPhone = (TextInputLayout) buyer.findViewById(R.id.input_BuyShopPhone);

			Button btnPay = (Button) buyer.findViewById(R.id.btnBuyShop_Pay);
			Button btnClose = (Button) buyer.findViewById(R.id.btnClose);
			clickWidgtes(btnPay, btnClose, context, type);
			// Must follow the view lookups because it reads the field references, and must precede
			// the month and year setters because it builds their lists.
			refrenceOfWidgtes();
			setSpinnerMonth(context);
			setSpinnerYearNewPlan(context);
			setSpinner_CreditType(context);
			setSpinnerState(context);
			setSpinnerCountry(context);

			// Pre-filling happens after the adapters are set, because setData selects positions
			// within them.
			if (!type.equals("card")) {
				setData(name, cardNo, expDate, context, company, address, city, zip, phone, state, country);
				btnPay.setText("Update");
			}
			alertDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
			alertDialog.show();

		}

	}

	/**
	 * Fills the text fields, then picks the card type from the number through checkCreditCard_Type
	 * in mode "0", and selects expiry, state and country.
	 */
	private void setData(String name, String cardName, String expDate, FragmentActivity context, String company, String address, String city, String zip, String phone, String state, String country) {
		etName.setText(name);
		etCardName.setText(cardName);

		etCompany.setText(company);
		etAddress.setText(address);
		etCity.setText(city);
		etZip.setText(zip);
		etPhone.setText(phone);

		checkCreditCard_Type(context, "0");
		// expDate must hold two tokens separated by "-", or nextToken throws; with "7-" followed
		// by a year, month is "7".
		StringTokenizer split = new StringTokenizer(expDate, "-");
		String month = split.nextToken();
		String year = split.nextToken();
		spinnermonthYear(month, year);

		selectState(state);
		selectCountry(country);
	}

	private void spinnermonthYear(String month, String year) {
		// Pads a one-digit month, so "7" becomes "07" and matches the spinner list.
		if (month.length() == 1) {
			month = "0" + month;
		}

		// Month values are unique, so at most one position is selected even without a break.
		for (int i = 0; i < arrSpinnerMonth.size(); i++) {
			if (arrSpinnerMonth.get(i).equals(month)) {
				spinnerMonth.setSelection(i);
			}

		}

		for (int i = 0; i < arrSpinnerYear.size(); i++) {
			if (arrSpinnerYear.get(i).equals(year)) {
				spinnerdate.setSelection(i);
				break;
			}

		}
	}

	/**
	 * Matches on state code, not id; with no match the spinner stays on SELECT.
	 */
	private void selectState(String stateId) {
		for (int i = 0; i < arrayListState.size(); i++) {
			if (stateId.equals(arrayListState.get(i).getStateCode())) {
				spinnerState.setSelection(i);
				break;
			}
		}
	}

	/**
	 * Matches on country id; with no match the spinner stays on SELECT.
	 */
	private void selectCountry(String countryId) {
		for (int i = 0; i < arrayListCountry.size(); i++) {
			if (countryId.equals(arrayListCountry.get(i).getCountryID())) {
				spinnerCountry.setSelection(i);
				return;
			}
		}
	}

	/**
	 * Tests the spaced-free number against patterns 1 to 6 in order, and the first match wins. In
	 * mode "0" it sets the type spinner to that index; otherwise it requires the selected type to
	 * equal it. A number that matches nothing gives a toast and false in both modes. Example: "4"
	 * plus 15 digits matches index 1, and it passes only if spinnerCredit_Type is 1.
	 */
	private boolean checkCreditCard_Type(FragmentActivity context, String position) {

		listOfPattern = new ArrayList<>();

		String[] patterns = { "-0", "^4[0-9]{6,}$", // VISA
				"^6(?:011|5[0-9]{2})[0-9]{3,}$", // Discover
				"^5[1-5][0-9]{5,}$", // Mastercard
				"^3[47][0-9]{5,}$", // American Express
				"^(?:2131|1800|35[0-9]{3})[0-9]{3,}$", // JCB
				"^3(?:0[0-5]|[68][0-9])[0-9]{4,}$" // Diners Club

		};
		// Index 0 is skipped because it lines up with the generic spinner image.
		for (int j = 1; j < patterns.length; j++) {
			if (etCardName.getText().toString().replaceAll(" ", "").matches(patterns[j])) {

				Log.d("credit Type", patterns[j] + " " + j);

				if (position.equals("0")) {
					spinnerCardType.setSelection(j);
					return true;
				}

				if (spinnerCredit_Type != j) {
					Toast.makeText(context, "Please select correct credit card type.", Toast.LENGTH_LONG).show();
					return false;
				}
				return true;
			}
		}
		Toast.makeText(context, "Please select correct credit card type.", Toast.LENGTH_LONG).show();
		return false;
	}

	private void clickWidgtes(Button button, Button buttonClose, final FragmentActivity context, final String type) {
		// The formatter's parentheses and spaces are stripped later in map_Key_Value.
		etPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		etName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		// Groups the card number into blocks of four separated by spaces.
		etCardName.addTextChangedListener(new TextWatcher() {

			private static final char space = ' ';

			@Override
			public void afterTextChanged(Editable s) {

				Log.d("DEBUG", "afterTextChanged");
				// Remove spacing char
				if (s.length() > 0 && (s.length() % 5) == 0) {
					final char c = s.charAt(s.length() - 1);
					if (space == c) {
						s.delete(s.length() - 1, s.length());
					}
				}
				// Insert char where needed.
				if (s.length() > 0 && (s.length() % 5) == 0) {
					char c = s.charAt(s.length() - 1);
					// Only if its a digit where there should be a space we
					// insert a space
					if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(space)).length <= 3) {
						// Editing here re-runs afterTextChanged, but the new length is no longer a
						// multiple of 5, so it stops.
						s.insert(s.length() - 1, String.valueOf(space));
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The type captured when the dialog opened decides between add and update.
				if (!type.equals("card")) {
					services_Webservices("update", context);
				} else {
					services_Webservices("add", context);
				}

				try {
					// The keyboard is hidden even if validation kept the dialog open.
					context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Replacing the dialog makes the next buyDialogue build a fresh view.
				alertDialog.dismiss();
				alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).create();
				context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			}
		});
	}

	/**
	 * Sets the required fields and builds the month list "01" to "12" and the year list in
	 * descending order, from ten years past the current year down to 1900.
	 */
	private void refrenceOfWidgtes() {
		arrEditextName = new EditText[] { etName, etCardName, etAddress, etCity, etZip };
		arrTExtinpuName = new TextInputLayout[] { tiName, tiCardName, tiAddress, tiCity, tiZip };
		arrSpinnerMonth = new ArrayList<String>();
		arrSpinnerYear = new ArrayList<String>();

		for (int i = 1; i < 13; i++) {
			if (i < 10) {
				arrSpinnerMonth.add("0" + i);
			} else {
				arrSpinnerMonth.add("" + i);
			}
		}

		Calendar calendar = Calendar.getInstance();
		for (int i = calendar.get(Calendar.YEAR) + 10; i > 1899; i--) {
			arrSpinnerYear.add("" + i);
		}
	}

	private void setSpinnerYearNewPlan(FragmentActivity context) {
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, arrSpinnerYear);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerdate.setAdapter(arrayAdapter);
	}

	private void setSpinnerMonth(FragmentActivity context) {
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, arrSpinnerMonth);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerMonth.setAdapter(arrayAdapter);
	}

	private void setSpinner_CreditType(FragmentActivity activity) {
		// Spinner positions equal mResources indexes, which onItemSelected stores as
		// spinnerCredit_Type.
		SpinnerAdaptor adaptor = new SpinnerAdaptor(activity, R.layout.spinner_credtitype, R.id.weekofday, mResources);
		spinnerCardType.setAdapter(adaptor);
	}

	/**
	 * Puts a SELECT row with id "-00" first, then the states from the "data" response. The SELECT
	 * row has no code, so strCode is unset while it is chosen.
	 */
	private void setSpinnerState(FragmentActivity context) {
		arrayListState = new ArrayList<>();
		ProfileState profileState = new ProfileState();
		profileState.setState("SELECT");
		profileState.setStateID("-00");
		arrayListState.add(profileState);

		try {
			for (int i = 0; i < jsonArray_State.length(); i++) {
				JSONObject object = jsonArray_State.getJSONObject(i);
				profileState = new ProfileState();
				// Titles are shown upper-cased; the code, not the title, is what gets sent and
				// matched.
				profileState.setState(object.getString("StateTitle").toUpperCase());
				profileState.setStateID(object.getString("StateID"));
				profileState.setStateCode(object.getString("StateCode"));
				arrayListState.add(profileState);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		ArrayAdapter<ProfileState> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, arrayListState);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerState.setAdapter(arrayAdapter);
	}

	/**
	 * Same layout as the state list, with SELECT at index 0 and each country's "Code" stored as
	 * its id.
	 */
	private void setSpinnerCountry(FragmentActivity context) {
		arrayListCountry = new ArrayList<>();
		ProfileCountry profileCountry = new ProfileCountry();
		profileCountry.setCountryName("SELECT");
		profileCountry.setCountryID("-00");
		arrayListCountry.add(profileCountry);

		try {
			for (int i = 0; i < jsonArrayCountry.length(); i++) {
				JSONObject object = jsonArrayCountry.getJSONObject(i);
				profileCountry = new ProfileCountry();
				profileCountry.setCountryName(object.getString("Name").toUpperCase());
				profileCountry.setCountryID(object.getString("Code"));
				arrayListCountry.add(profileCountry);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		ArrayAdapter<ProfileCountry> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, arrayListCountry);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCountry.setAdapter(arrayAdapter);
	}

	/**
	 * Copies each spinner's current choice into the field that validation and mapValue read.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Spinner spinner = (Spinner) parent;
		switch (spinner.getId()) {
		case R.id.spinner_CardType_Shop:

			// Stores the position rather than the item, since creditType and checkCreditCard_Type
			// work by index.
			spinnerCredit_Type = spinner.getSelectedItemPosition();
			Log.d("spinnerCredit_Type", String.valueOf(spinnerCredit_Type));
			break;

		case R.id.spinner_DatePlan_Shop:

			strMonth = String.valueOf(spinner.getSelectedItem());
			Log.d("strMonth", strMonth);
			break;
		case R.id.spinner_Year_PlanShop:

			strYear = String.valueOf(spinner.getSelectedItem());
			Log.d("strYear", strYear);
			break;
		case R.id.spinnerCountryShopName:

			strCountry = ((ProfileCountry) spinner.getSelectedItem()).getCountryID();
			break;

		case R.id.spinnerStateShopName:
			// The id drives the SELECT check, and the code is what the request and the row store.
			strState = ((ProfileState) spinner.getSelectedItem()).getStateID();
			strCode = ((ProfileState) spinner.getSelectedItem()).getStateCode();
			break;

		}

	}

	/**
	 * Nothing is reset here, so fields keep their last values.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
