/*
 * Edits either a payment (mode 0, the default) or a payment filter (mode 1, with the amount row
 * hidden), chosen by EXTRA_PAYMENT_ACTIVITY_MODE. Values live in a PaymentViewModel as LiveData:
 * initViews copies the current values into the views, and observers set in onCreate push later
 * changes into them. The doc number and amount typed by the user reach the model only on save. The
 * company comes from CompsListActivity2 through request code 100, and the date comes from a
 * DatePickerFragment through onDateSet. Filter mode returns a PaymentParcel under
 * EXTRA_FILTER_SETTINGS.
 */
package com.mirabex.mirabex.debts;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.adapters.ComDirectionAdapter;
import app.payments.PaymentParcel;
import app.payments.PaymentViewModel;
import ui.dialog.DatePickerFragment;

import com.mirabex.al_classes.types.Mobi_ComDirection;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.compslist.CompsListActivity2;
import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

@Deprecated
public class EditPaymentActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
	private PaymentViewModel viewModel;
	private TextView compNameView;
	private EditText docNumView;
	private EditText amountView;
	private Spinner directionSpinner;
	private ComDirectionAdapter directionAdapter;
	private Button dateClearButton;
	private Button dateButton;
	private Button saveButton;
	private Button cancelButton;
	/**
	 * Always two decimals with US symbols, so the text reads back through Double.parseDouble:
	 * 1234.5 shows as 1234.50 and 0.5 as .50.
	 */
	private DecimalFormat amountFormat = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
	private int mode;

	private void initViews() {
		dateButton = findViewById(R.id.dateButton);
		dateButton.setText(viewModel.dateDocLive.getValue());
		dateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(viewModel.dateDocLive.getValue());
			}
		});
		dateClearButton = findViewById(R.id.dateClearButton);
		dateClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewModel.clearDate();
			}
		});
		compNameView = findViewById(R.id.compName);
		compNameView.setText(viewModel.compNameLive.getValue());
		compNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickCompany();
			}
		});

		docNumView = findViewById(R.id.docNum);
		docNumView.setText(viewModel.docNumberLive.getValue());

		amountView = findViewById(R.id.amount);
		if (viewModel.amountLive.getValue() != null)
			amountView.setText(amountFormat.format(viewModel.amountLive.getValue()));

		directionSpinner = findViewById(R.id.directions);
		directionAdapter = new ComDirectionAdapter(this, android.R.layout.simple_spinner_item, viewModel.getComDirections(this));
		directionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		directionSpinner.setAdapter(directionAdapter);
		directionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Writes only when the id differs, so a selection made by the comDirectionIdLive
				// observer does not store the same value again.
				int dirId = ((Mobi_ComDirection) parent.getAdapter().getItem(position)).ComDirection_Id;
				if ((viewModel.comDirectionIdLive.getValue() == null) || (dirId != viewModel.comDirectionIdLive.getValue()))
					viewModel.comDirectionIdLive.setValue(dirId);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		cancelButton = findViewById(R.id.buttonCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode 0 cancels. Mode 1 returns RESULT_OK with ids of -1 and null texts, so the
				// caller receives an empty filter. Any other mode does nothing.
				switch (mode) {
					case 0:
						setResult(RESULT_CANCELED);
						finish();
						break;
					case 1:
						//clear any filter selections
						Intent clearData = new Intent();
						PaymentParcel result = new PaymentParcel();
						result.compId = -1;
						result.comDirectionId = -1;
						result.name = null;
						result.dateDoc = null;
						result.docNumber = null;
						clearData.putExtra(
								"EXTRA_FILTER_SETTINGS", result);
						setResult(RESULT_OK, clearData);
						finish();
						break;
				}
			}
		});
		saveButton = findViewById(R.id.buttonSave);
		// The mode decides the button labels and whether the amount row is shown.
		switch (mode) {
			case 0:
				saveButton.setText(R.string.save);
				cancelButton.setText(R.string.dlg_cancel);
				findViewById(R.id.layoutAmount).setVisibility(View.VISIBLE);
				break;
			case 1:
				saveButton.setText(R.string.filter);
				cancelButton.setText(R.string.dlg_clear_filter);
				findViewById(R.id.layoutAmount).setVisibility(View.GONE);
				break;
		}
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (mode) {
					case 0:
						savePayment();
						break;
					case 1:
						saveFilter();
						break;
				}
			}
		});
	}

	/**
	 * Seeds the model from debt extras only when the doc number, date and company name are
	 * non-empty and neither id is -1; otherwise it returns false so the caller can fall back. A
	 * missing amount becomes Double.MAX_VALUE.
	 */
	private boolean loadFromIntent() {
		boolean result = false;
		String vDocNum = getIntent().getStringExtra("EXTRA_DEBT_DOCNUM");
		String vDocDate = getIntent().getStringExtra("EXTRA_DEBT_DOCDATE");
		int comId = getIntent().getIntExtra("EXTRA_DEBT_COMPID", -1);
		int dirId = getIntent().getIntExtra("EXTRA_DEBT_COM_DIRECTION_ID", -1);
		String compName = getIntent().getStringExtra("EXTRA_DEBT_COMPNAME");
		double amount = getIntent().getDoubleExtra("EXTRA_DEBT_AMOUNT", Double.MAX_VALUE);
		if (!TextUtils.isEmpty(vDocNum) && !TextUtils.isEmpty(vDocDate) && (comId != -1) &&
				(dirId != -1) && !TextUtils.isEmpty(compName)) {
			viewModel.initNew(this, vDocNum, vDocDate, comId, dirId, compName, amount);
			result = true;
		}
		return result;
	}

	private void saveFilter() {
		// The doc number field has no listener, so its text is copied into the model here before
		// being read back.
		viewModel.docNumberLive.setValue(docNumView.getText().toString());
		//passing back filter settings
		Intent data = new Intent();
		PaymentParcel result = new PaymentParcel();
		result.compId = viewModel.compIdLive.getValue();
		result.comDirectionId = viewModel.comDirectionIdLive.getValue();
		result.dateDoc = viewModel.dateDocLive.getValue();
		result.docNumber = viewModel.docNumberLive.getValue();
		result.name = viewModel.compNameLive.getValue();
		data.putExtra("EXTRA_FILTER_SETTINGS", result);
		setResult(RESULT_OK, data);
		finish();
	}

	private void savePayment() {
		// Checks run in order, and the first failure shows a snackbar and stops: empty amount,
		// amount not a number, no company, no direction, then date and doc number not set
		// together.
		if (TextUtils.isEmpty(amountView.getText().toString())) {
			Snackbar.make(
							compNameView,
							R.string.toast_error_no_amount,
							Snackbar.LENGTH_LONG)
									.show();
			return;
		}
		double amount;

		try {
			// parseDouble takes '.' as the decimal point, the same symbol amountFormat writes.
			amount = Double.parseDouble(amountView.getText().toString());
		} catch(NumberFormatException e) {
			Snackbar.make(
							compNameView,
							e.getMessage(),
							Snackbar.LENGTH_LONG)
							.show();
			return;
		}
		// The amount and doc number are stored before the company and direction checks, so they
		// stay in the model when those checks fail.
		viewModel.amountLive.setValue(amount);
		viewModel.docNumberLive.setValue(docNumView.getText().toString());

		if ((viewModel.compIdLive == null) || (viewModel.compIdLive.getValue() == -1)) {
			Snackbar.make(
							compNameView,
							R.string.toast_error_no_comp_data,
							Snackbar.LENGTH_LONG)
					.show();
			return;
		}

		if ((viewModel.comDirectionIdLive == null) || (viewModel.comDirectionIdLive.getValue() == -1)) {
			Snackbar.make(
							compNameView,
							R.string.toast_error_no_direction_data,
							Snackbar.LENGTH_LONG)
					.show();
			return;
		}

		// Fails when exactly one of date and doc number is empty; both set or both empty pass.
		if (TextUtils.isEmpty(viewModel.dateDocLive.getValue()) && !TextUtils.isEmpty(viewModel.docNumberLive.getValue()) ||
				!TextUtils.isEmpty(viewModel.dateDocLive.getValue()) && TextUtils.isEmpty(viewModel.docNumberLive.getValue())) {
			Snackbar.make(
							compNameView,
							R.string.toast_error_payment_linking,
							Snackbar.LENGTH_LONG)
					.show();
			return;
		}

		if (viewModel.isReadOnly(this)) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private void pickCompany() {
		Intent intent = new Intent(this, CompsListActivity2.class);
		// The chosen direction is passed on, and request code 100 is matched in onActivityResult.
		intent.putExtra("EXTRA_COM_DIRECTION_ID", viewModel.comDirectionIdLive.getValue());
		startActivityForResult(intent, 100);
	}

	private void showDatePicker(String date) {
		DatePickerFragment frag = new DatePickerFragment();
		Bundle args = new Bundle();
		args.putString("EXTRA_DATE", date);
		// The picker gets the current date text and the pattern to read it with.
		args.putString("EXTRA_DATE_FORMAT", "dd.MM.yyyy");
		frag.setArguments(args);
		frag.setOnDateSetListener(this);
		frag.show(getSupportFragmentManager(), "datePicker");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick that carries EXTRA_COMP_ID changes the company; the compNameLive
		// observer then updates the label.
		if ((requestCode == 100) && (resultCode == RESULT_OK)
				&& (data.hasExtra("EXTRA_COMP_ID"))) {
			int comId = data.getIntExtra("EXTRA_COMP_ID", -1);
			String compName = data.getStringExtra("EXTRA_COMP_NAME");
			viewModel.compIdLive.setValue(comId);
			viewModel.compNameLive.setValue(compName);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_payment);
		mode = getIntent().getIntExtra("EXTRA_PAYMENT_ACTIVITY_MODE", 0);
		viewModel = ViewModelProviders.of(this).get(PaymentViewModel.class);
		initViews();
		viewModel.dateDocLive.observe(this, new Observer<String>() {
			@Override
			public void onChanged(String s) {
				dateButton.setText(s);
			}
		});
		viewModel.compNameLive.observe(this, new Observer<String>() {
			@Override
			public void onChanged(String s) {
				compNameView.setText(s);
			}
		});
		viewModel.docNumberLive.observe(this, new Observer<String>() {
			@Override
			public void onChanged(String s) {
				docNumView.setText(s);
			}
		});

		viewModel.amountLive.observe(this, new Observer<Double>() {
			@Override
			public void onChanged(Double s) {
				amountView.setText(amountFormat.format(s));
			}
		});

		viewModel.comDirectionIdLive.observe(this, new Observer<Integer>() {
			@Override
			public void onChanged(Integer s) {
				// Returns before the spinner has directions or while no id is set. Otherwise it
				// selects the first matching entry, and an id not in the list leaves the selection
				// unchanged.
				if ((directionAdapter == null) || (directionAdapter.isEmpty()) || (s == null))
					return;
				for (int i = 0; i < directionAdapter.getCount(); i++) {
					if (((Mobi_ComDirection) directionAdapter.getItem(i)).ComDirection_Id == s) {
						directionSpinner.setSelection(i);
						break;
					}
				}
			}
		});

		initViews();

		// Filter mode starts from the parcel passed in, with no company name and Double.MAX_VALUE
		// as the amount.
		if (mode == 1) {
			getSupportActionBar().setTitle(R.string.filter);
			PaymentParcel initVM = getIntent().getParcelableExtra(
					"EXTRA_FILTER_SETTINGS");
			viewModel.initNew(this,
					initVM.docNumber,
					initVM.dateDoc,
					initVM.compId,
					initVM.comDirectionId,
					null, //compName
					Double.MAX_VALUE);
		} else {
			getSupportActionBar().setTitle(R.string.title_new_payment);
			// Runs only while the model has no company id and no date, so a model kept across a
			// configuration change keeps the user's entries. Sources are tried in order: a stored
			// payment by EXTRA_PAYMENT_ID, then full debt extras, then a blank payment with only
			// EXTRA_COMP_ID (or -1).
			if ((viewModel.compIdLive.getValue() == null) &&
					(viewModel.compIdLive.getValue() == null) &&
					(viewModel.dateDocLive.getValue() == null)) {
				if (getIntent().hasExtra("EXTRA_PAYMENT_ID")) {
					viewModel.loadPayment(
							this, getIntent().getStringExtra("EXTRA_PAYMENT_ID")
					);
				} else if (!loadFromIntent()) {
					int orId = getIntent().getIntExtra("EXTRA_COMP_ID", -1);
					viewModel.initNew(this,
							null, //docNumber
							null, //date
							orId,
							-1, //comDirectionId
							null, //compName
							Double.MAX_VALUE);
				}
			}
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// DatePicker gives a zero-based month, the same base Calendar.set uses; the formatted text
		// reaches dateButton through the dateDocLive observer.
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day);
		String formatted = ALApp.getDateFormat().format(cal.getTime());
		viewModel.dateDocLive.setValue(formatted);
	}
}
