/*
 * Collects a credit card, its expiry date and a billing address, then asks a payment server to
 * recharge the account. onCreate loads the account credentials and registers a local broadcast
 * receiver, and a text watcher turns the expiry text into a month and a year. A click on recharge
 * runs readFormFields, then validateForm, then submitRecharge; the background task sends an auth
 * request over a socket and hands both streams to a ResponseMessageParser thread. The final
 * outcome comes back later as a local broadcast, which closes the shared progress dialog and, on
 * result 1, starts registration.
 */
package com.elvalio.itelmobiledialer.recharge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.util.CountryList;
import com.elvalio.itelmobiledialer.util.CountrySelectionActivity;
import com.talkworldchat.dialer.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class CreditCardActivity extends Activity implements
		android.view.View.OnClickListener {

	public static final String CLASS_NAME = CreditCardActivity.class.getName();
	/**
	 * The payment host is read from a system property and falls back to the built-in default when
	 * the property is unset.
	 */
	static final String paymentServer = System.getProperty("payment.server", "203.0.113.10");

	SharedPreferences preferences;
	private String username;
	private String password;
	private String amount;
	/**
	 * Kept so the inner listener, task and receiver can show toasts and send broadcasts through
	 * the activity.
	 */
	private Context context = this;

	private String cardNumberValue;
	private int expireMonthValue;
	private int expireYearValue;
	/**
	 * The text watcher splits this value on "/" to fill expireMonthValue and expireYearValue,
	 * which validateForm then checks.
	 */
	private String expireDateValue; // full expiry date text as entered
	private String cvcValue;
	private float amountValue;

	EditText cardNumberField;
	EditText cvcField;
	EditText expireDateField;
	EditText expireYearField;
	Spinner amountSpinner;
	Button resetButton;
	Button rechargeButton;
	TextView amountText;

	EditText firstNameField;
	EditText lastNameField;
	EditText streetField;
	EditText cityField;
	EditText stateField;
	EditText zipCodeField;
	EditText countryField;
	EditText emailField;

	private String firstName;
	private String lastName;
	private String street;
	private String city;
	private String state;
	private String zipCode;
	private String countryValue;
	private String emailValue;

	/**
	 * Index 0 is a prompt, not an amount, and clearForm returns the spinner to it; validation
	 * checks the amount passed in the intent, not the spinner.
	 */
	private List<String> amountOptions = new ArrayList<String>(
			Arrays.asList("Select Amount", "5.00", "10.00", "15.00", "20.00",
					"30.00", "40.00", "50.00", "100.00", "200.00"));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_card);

		preferences = getApplicationContext().getSharedPreferences(
				"MobileDialer", Context.MODE_PRIVATE);

		// Test builds use a fixed account instead of the stored one
		if (RootActivity.useTestAccount) {
			username = "10000000000";
			password = "PASSWORD_PLACEHOLDER";
		} else {
			username = preferences.getString("username", "");
			password = preferences.getString("password", "");
		}

		cardNumberField = (EditText) findViewById(R.id.etCardNumber);
		cvcField = (EditText) findViewById(R.id.etCvc);
		expireDateField = (EditText) findViewById(R.id.etExpireDate);
		expireYearField = (EditText) findViewById(R.id.etExpireYear);
		amountSpinner = (Spinner) findViewById(R.id.spinnerAmount);
		resetButton = (Button) findViewById(R.id.btnReset);
		rechargeButton = (Button) findViewById(R.id.btnRechargeAccount);
		amountText = (TextView) findViewById(R.id.tv_amount);

		firstNameField = (EditText) findViewById(R.id.etFirstName);
		lastNameField = (EditText) findViewById(R.id.etLastName);
		streetField = (EditText) findViewById(R.id.etStreet);
		cityField = (EditText) findViewById(R.id.etCity);
		stateField = (EditText) findViewById(R.id.etState);
		zipCodeField = (EditText) findViewById(R.id.etZipCode);
		countryField = (EditText) findViewById(R.id.etCountry);
		emailField = (EditText) findViewById(R.id.etEmail);

		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				paymentReceiver, new IntentFilter("credit_card_intent_filter"));

		Intent intent = getIntent();

		// The amount shown and sent comes only from the launching intent.
		amount = intent.getStringExtra("amount");

		Log.e("Recharge Amount", amount);

		amountText.setText(amount);

		expireDateField.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The watcher is detached while it runs and attached again at the end, so any text
				// change made meanwhile cannot re-enter it.
				expireDateField.removeTextChangedListener(this);

				expireDateValue = expireDateField.getText().toString();
				// For example, "08/2027" splits into month "08" and year "2027", which become 8
				// and 2027. A missing part is left as an empty string.
				String[] date = expireDateValue.split("/");
				String month = date.length > 0 ? date[0] : "";
				String year = "";
				if (date.length > 1)
					year = date[1];

				Log.e("Date", month + "_" + year);

				// Parsing runs when either part is non-empty. For "08/", split drops the trailing
				// empty part, so year is "" and parseInt throws; month is then set to -1, so
				// validation reports "Invalid Month".
				if ("".equalsIgnoreCase(month) == false
						|| "".equalsIgnoreCase(year) == false) {
					try {
						expireMonthValue = Integer.parseInt(month);
						expireYearValue = Integer.parseInt(year);
					} catch (Exception ex) {
						expireMonthValue = -1;
						Log.e(CLASS_NAME, ex.getMessage());
					}

					if (expireMonthValue >= 1 && expireMonthValue <= 12) {
					}
				}

				expireDateField.addTextChangedListener(this);
			}
		});

		resetButton.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				paymentReceiver);
		super.onDestroy();
	}

	public void onBackPressed() {
		finish();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnReset:
			clearForm();
			break;
		// The values are copied from the views first, because validateForm and the background task
		// read the fields, not the views.
		case R.id.btnRechargeAccount:
			readFormFields();
			if (validateForm()) {
				submitRecharge();
			}
			break;
		case R.id.back_button:
			onBackPressed();
			break;
		case R.id.etCountry:
			Intent countryListIntent = new Intent(this, CountrySelectionActivity.class);
			// Request code 100 is the one onActivityResult checks before it fills the country
			// field.
			startActivityForResult(countryListIntent, 100);
			break;
		}

	}

	/**
	 * Parsed values go back to -1 so the expiry and amount checks fail until they are entered
	 * again. Clearing the expiry text fires the watcher, which skips parsing when both parts are
	 * empty.
	 */
	private void clearForm() {
		expireMonthValue = -1;
		expireYearValue = -1;
		amountValue = -1;
		cardNumberValue = null;
		cvcValue = null;
		cardNumberField.setText("");
		cvcField.setText("");
		expireDateField.setText("");
		expireYearField.setText("");
		amountSpinner.setSelection(0);

		firstNameField.setText("");
		lastNameField.setText("");
		streetField.setText("");
		stateField.setText("");
		cityField.setText("");
		zipCodeField.setText("");
		countryField.setText("");
		emailField.setText("");
	}

	private void readFormFields() {
		cardNumberValue = cardNumberField.getText().toString();
		cvcValue = cvcField.getText().toString();
		firstName = firstNameField.getText().toString();
		lastName = lastNameField.getText().toString();
		street = streetField.getText().toString();
		state = stateField.getText().toString();
		city = cityField.getText().toString();
		zipCode = zipCodeField.getText().toString();
		countryValue = countryField.getText().toString();
		emailValue = emailField.getText().toString();
	}

	/**
	 * The checks run in a fixed order and stop at the first failure, which marks or focuses that
	 * field, so only one error shows at a time.
	 */
	private boolean validateForm() {
		boolean valid = true;

		Log.e("validate()", "Y_" + expireYearValue + "_M_" + expireMonthValue);
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, which is why the expiry test below compares against month
		// + 1.
		int month = now.get(Calendar.MONTH);

		if (cardNumberValue.length() <= 0) {
			noOp(cardNumberField);
			showFieldError(cardNumberField, "Enter Card Number");
			valid = false;
		} else if (cvcValue.length() <= 0) {
			noOp(cvcField);
			showFieldError(cvcField, "Enter CVC");
			valid = false;
		} else if (expireYearValue < year) {
			noOp(expireDateField);
			showFieldError(expireDateField,
					"Expire Year should be equal or greater than current year");
			valid = false;
		} else if (expireMonthValue < 1 || expireMonthValue > 12) {
			noOp(expireDateField);
			showFieldError(expireDateField, "Invalid Month");
			valid = false;
		} else if (expireYearValue == year && expireMonthValue < month + 1) {
			Toast.makeText(
					context,
					"This card has expired on: " + expireMonthValue + "/"
							+ expireYearValue, Toast.LENGTH_SHORT).show();
			noOp(expireDateField);
			valid = false;
		} else if (!(Float.parseFloat(amount) > 0)) {
			noOp(amountSpinner);
			Toast.makeText(context, "Enter a Valid Amount", Toast.LENGTH_SHORT)
					.show();
			valid = false;
		} else if (firstName.length() <= 0) {
			noOp(firstNameField);
			showFieldError(firstNameField, "Enter First Name");
			valid = false;
		} else if (lastName.length() <= 0) {
			noOp(lastNameField);
			showFieldError(lastNameField, "Enter Last Name");
			valid = false;
		} else if (street.length() <= 0) {
			noOp(streetField);
			showFieldError(streetField, "Enter Address");
			valid = false;
		} else if (city.length() <= 0) {
			noOp(cityField);
			showFieldError(cityField, "Enter City");
			valid = false;
		} else if (state.length() <= 0) {
			noOp(stateField);
			showFieldError(stateField, "Enter State");
			valid = false;
		} else if (zipCode.length() <= 0) {
			noOp(zipCodeField);
			showFieldError(zipCodeField, "Enter Zip Code");
			valid = false;
		} else if (countryValue.length() <= 0) {
			noOp(countryField);
			showFieldError(countryField, "Enter Country");
			valid = false;
		} else if (emailValue.length() <= 0) {
			noOp(emailField);
			showFieldError(emailField, "Enter Email");
			valid = false;
		}

		Log.e("validate() ", valid + "");
		return valid;
	}

	/**
	 * The credentials are copied into finals for the anonymous task. The request is built in a
	 * 1024-byte buffer.
	 */
	private void submitRecharge() {

		final String userForPayment = username;
		final String passForPayment = password;
		final byte[] sendBuffer = new byte[1024];

		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgress();
			}

			@Override
			protected String doInBackground(Void... params) {

				Log.e("Recharge Request", "Started");
				Log.e("Expiration Date", expireDateValue);

				String status = "ok";
				Socket socket = null;
				try {
					// The connection is opened in doInBackground because Android forbids network
					// I/O on the main thread.
					socket = new Socket(paymentServer, 572);

					Log.e("Request ", "A$: " + amount + " User: " + userForPayment
							+ " SiP: " + paymentServer + " SPort: 572");

					DataInputStream in = new DataInputStream(
							socket.getInputStream());
					DataOutputStream out = new DataOutputStream(
							socket.getOutputStream());

					ResponseMessageParser responseMessageParser = new ResponseMessageParser(in, out);
					responseMessageParser.setServerAddress(paymentServer);
					responseMessageParser.setCredentials(userForPayment, passForPayment);
					responseMessageParser.setContext(CreditCardActivity.this);
					// A missing amount is sent as "0" rather than null.
					if (amount == null)
						amount = "0";
					responseMessageParser.setPaymentInfo(amount, cardNumberValue, cvcValue,
							expireDateValue, firstName, lastName, street, city,
							state, zipCode, countryValue, emailValue);

					// Each encoder call returns the running byte count, and the count from the
					// last addAttribute is the length written to the stream.
					int sentLength = MessageEncoder.writeHeader(sendBuffer, MessageEncoder.AUTH_REQUEST);

					sentLength = MessageEncoder.addAttribute(MessageEncoder.USER, userForPayment,
							sendBuffer);

					sentLength = MessageEncoder
							.addAttribute(MessageEncoder.DIGEST, AuthDigest.create(
									userForPayment, passForPayment, "nonce"),
									sendBuffer);

					out.write(sendBuffer, 0, sentLength);
					out.flush();

					// On success the socket is left open for the parser thread to read replies;
					// only the exception path closes it here.
					Thread thread = new Thread(responseMessageParser);
					thread.start();

				} catch (Exception ex) {
					status = "exception";
					Log.e(CLASS_NAME, ex.getMessage());
					try {
						if (socket != null)
							socket.close();
					} catch (IOException e) {
						Log.e(CLASS_NAME, e.toString());
					}
				}

				// "ok" means the request was sent, not that payment succeeded; the payment result
				// arrives later through paymentReceiver.
				return status;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				handleResult(result);
			}

			// On success the form is cleared but the progress dialog stays up until the payment
			// broadcast hides it. On failure the dialog is hidden at once and an error toast is
			// shown.
			protected void handleResult(String status) {
				if ("ok".equalsIgnoreCase(status)) {
					clearForm();
				} else {
					hideProgress();
					Toast.makeText(context,
							"Unexpected Error Occured. Please Try Later",
							Toast.LENGTH_LONG).show();
				}

			}
		}.execute();
	}

	/**
	 * Sets the error text and moves focus to the field, so the user lands on the first failing
	 * input.
	 */
	private void showFieldError(EditText field, String error) {
		field.setError(error);
		field.requestFocus();
	}

	private void noOp(View view) {

	}

	/**
	 * The dialog is static, so it is shared by every instance. hideProgress nulls it, which makes
	 * a second hide a no-op.
	 */
	private static ProgressDialog progressDialog;

	public void showProgress() {
		// The dialog can be cancelled by the user, and the broadcast result can still arrive
		// afterwards and call hideProgress.
		progressDialog = ProgressDialog.show(this, "", "Loading..", true);
		progressDialog.setCancelable(true);
	}

	public void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Any broadcast carrying "payment_result" hides the progress dialog. Only the value 1 sends
	 * the "start_registration" broadcast to the dialer GUI; other values just end the wait.
	 */
	BroadcastReceiver paymentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				if (bundle.containsKey("payment_result")) {
					Log.i("PaymentLog", "got payment result");
					int result = intent.getExtras().getInt("payment_result");
					hideProgress();
					if (result == 1) {
						Log.i("PaymentLog", "got payment result==1");
						Intent startRegistrationProcess = new Intent(
								"com.elvalio.itelmobiledialer.dialerguiintent");
						startRegistrationProcess.putExtra("start_registration",
								"");
						LocalBroadcastManager.getInstance(CreditCardActivity.this.context)
								.sendBroadcast(startRegistrationProcess);
					}
				}
			}

		}
	};
	
	/**
	 * Returns early when no data comes back, for example when the picker is cancelled without a
	 * result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			return;
		}

		String countryName = data.getStringExtra("CountryName");
		System.out.println("CountryName = " + countryName);
		// The lookup runs before the request and result codes are checked, and the returned
		// position indexes CountryList.countryNames to get the name shown.
		int position = CountryList.indexOfCountry(countryName);

		// Check which request we're responding to
		if (requestCode == 100) {
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {
				countryField.setText(CountryList.countryNames[position]);
			}
		}
	}
}
