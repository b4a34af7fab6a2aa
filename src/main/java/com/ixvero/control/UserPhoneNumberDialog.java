/*
 * Shows a top-anchored dialog with six phone-number rows, each an input field paired with a check
 * mark, and writes the rows back through the user handler when the dialog closes. onCreate finds
 * the views, sizes them from the screen dimensions and installs the dismiss listener. onCreate
 * must run before initializePhone, since initializePhone uses the views and the map that onCreate
 * creates. initializePhone fills rows from the handler's list and stores each loaded record in its
 * check view's tag. The dismiss listener reads those tags to update records in place, create new
 * ones, or delete records whose text was emptied, and the click listener moves the main-number
 * check between rows.
 */
package com.ixvero.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.ixvero.entity.User;
import com.ixvero.entity.UserManager;
import com.ixvero.entity.UserPhoneNumber;
import com.ixvero.handler.UserHandler;

import global.IxveRo.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserPhoneNumberDialog extends Dialog {
	/**
	 * The six input fields are matched to the six check views by their number suffix, and the load
	 * and save code pairs them the same way.
	 */
	private EditText phoneNumberText_1;
	private EditText phoneNumberText_2;
	private EditText phoneNumberText_3;
	private EditText phoneNumberText_4;
	private EditText phoneNumberText_5;
	private EditText phoneNumberText_6;
	/**
	 * Each check view marks its row as the main number, and its tag holds the UserPhoneNumber
	 * loaded into that row, or null when the row started empty.
	 */
	private CheckedTextView phoneNumberCheck_1;
	private CheckedTextView phoneNumberCheck_2;
	private CheckedTextView phoneNumberCheck_3;
	private CheckedTextView phoneNumberCheck_4;
	private CheckedTextView phoneNumberCheck_5;
	private CheckedTextView phoneNumberCheck_6;
	/**
	 * The check view selected most recently, which the click listener unchecks when another row is
	 * clicked; it is null when no row is selected.
	 */
	private CheckedTextView currentChecked;
	/**
	 * Screen size supplied by the caller; all padding and view sizes below are fractions of these
	 * values, cast to int for layout params.
	 */
	private double screenWidth;
	private double screenHeight;
	private UserHandler userHandler;
	/**
	 * Created in onCreate and cleared by initializePhone, so calling initializePhone before the
	 * dialog is created would fail on this null map.
	 */
	private Map<Long, UserPhoneNumber> phoneNumbers;

	/**
	 * Only stores the arguments; the views are built later in onCreate, which Dialog runs when the
	 * dialog is first shown or created.
	 */
	public UserPhoneNumberDialog(Context context, double screenWidth,
			double screenHeight, UserHandler userHandler) {
		super(context);
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.userHandler = userHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCanceledOnTouchOutside(true);
		setTitle("Set linked phone number below");

		// Anchors the dialog window at the top of the screen instead of the default centre
		// position.
		getWindow().setGravity(Gravity.TOP);
		this.setCanceledOnTouchOutside(true);

		View layout = getLayoutInflater().inflate(
				R.layout.user_phone_number, null);
		// Horizontal padding is 10 units per 480 of screen width: a 720-wide screen gives 720 /
		// 480 * 10 = 15 on each side.
		layout.setPadding((int) (this.screenWidth / 480 * 10), 0,
				(int) (this.screenWidth / 480 * 10), 0);

		phoneNumberText_1 = (EditText) layout
				.findViewById(R.id.phone_number_input_1);
		phoneNumberText_1.setInputType(InputType.TYPE_CLASS_PHONE);
		// Each field is two thirds of the screen wide and one sixteenth of it tall; on a 720 by
		// 1280 screen that is 480 by 80.
		phoneNumberText_1.getLayoutParams().width = (int) (this.screenWidth * (2.0 / 3));
		phoneNumberText_1.getLayoutParams().height = (int) (this.screenHeight * .0625);
		phoneNumberText_2 = (EditText) layout
				.findViewById(R.id.phone_number_input_2);
		phoneNumberText_2.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneNumberText_2.getLayoutParams().width = (int) (this.screenWidth * (2.0 / 3));
		phoneNumberText_2.getLayoutParams().height = (int) (this.screenHeight * .0625);
		phoneNumberText_3 = (EditText) layout
				.findViewById(R.id.phone_number_input_3);
		phoneNumberText_3.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneNumberText_3.getLayoutParams().width = (int) (this.screenWidth * (2.0 / 3));
		phoneNumberText_3.getLayoutParams().height = (int) (this.screenHeight * .0625);
		phoneNumberText_4 = (EditText) layout
				.findViewById(R.id.phone_number_input_4);
		phoneNumberText_4.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneNumberText_4.getLayoutParams().width = (int) (this.screenWidth * (2.0 / 3));
		phoneNumberText_4.getLayoutParams().height = (int) (this.screenHeight * .0625);
		phoneNumberText_5 = (EditText) layout
				.findViewById(R.id.phone_number_input_5);
		phoneNumberText_5.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneNumberText_5.getLayoutParams().width = (int) (this.screenWidth * (2.0 / 3));
		phoneNumberText_5.getLayoutParams().height = (int) (this.screenHeight * .0625);
		phoneNumberText_6 = (EditText) layout
				.findViewById(R.id.phone_number_input_6);
		phoneNumberText_6.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneNumberText_6.getLayoutParams().width = (int) (this.screenWidth * (2.0 / 3));
		phoneNumberText_6.getLayoutParams().height = (int) (this.screenHeight * .0625);

		// Check views share the field height but keep the width from the layout.
		phoneNumberCheck_1 = (CheckedTextView) layout
				.findViewById(R.id.phone_number_check_1);
		phoneNumberCheck_1.getLayoutParams().height = (int) (this.screenHeight * .0625);
		// All six check views share one listener, so the selection logic lives in one place.
		phoneNumberCheck_1.setOnClickListener(checkClickHandler);
		phoneNumberCheck_2 = (CheckedTextView) layout
				.findViewById(R.id.phone_number_check_2);
		phoneNumberCheck_2.getLayoutParams().height = (int) (this.screenHeight * .0625);
		phoneNumberCheck_2.setOnClickListener(checkClickHandler);
		phoneNumberCheck_3 = (CheckedTextView) layout
				.findViewById(R.id.phone_number_check_3);
		phoneNumberCheck_3.getLayoutParams().height = (int) (this.screenHeight * .0625);
		phoneNumberCheck_3.setOnClickListener(checkClickHandler);
		phoneNumberCheck_4 = (CheckedTextView) layout
				.findViewById(R.id.phone_number_check_4);
		phoneNumberCheck_4.getLayoutParams().height = (int) (this.screenHeight * .0625);
		phoneNumberCheck_4.setOnClickListener(checkClickHandler);
		phoneNumberCheck_5 = (CheckedTextView) layout
				.findViewById(R.id.phone_number_check_5);
		phoneNumberCheck_5.getLayoutParams().height = (int) (this.screenHeight * .0625);
		phoneNumberCheck_5.setOnClickListener(checkClickHandler);
		phoneNumberCheck_6 = (CheckedTextView) layout
				.findViewById(R.id.phone_number_check_6);
		phoneNumberCheck_6.getLayoutParams().height = (int) (this.screenHeight * .0625);
		phoneNumberCheck_6.setOnClickListener(checkClickHandler);
		// The root was inflated without a parent and so has no layout params until setContentView
		// attaches it; the size lines below must stay after this call.
		setContentView(layout);
		// The content is three eighths of the screen high and five sixths wide, e.g. 480 by 600 on
		// a 1280 by 720 screen.
		layout.getLayoutParams().height = (int) (this.screenHeight * .375);
		layout.getLayoutParams().width = (int) (this.screenWidth * (5.0 / 6));
		phoneNumbers = new HashMap<Long, UserPhoneNumber>();

		// On close, filled rows are saved and rows that were cleared are deleted
		this.setOnDismissListener(new OnDismissListener() {
			// Runs on every dismissal, including a cancel by touching outside, so closing the
			// dialog in any way commits the edits.
			public void onDismiss(DialogInterface dialog) {
				// Row 1: non-empty text saves the row, and empty text deletes the loaded record if
				// the row had one. An empty row with no record does nothing. Text is compared only
				// with the empty string, so whitespace counts as a number.
				String numberText = phoneNumberText_1.getText().toString();
				UserPhoneNumber phoneNumber = (UserPhoneNumber) phoneNumberCheck_1
						.getTag();
				if (!"".equals(numberText)) {
					// The row's check state is passed to the handler with the record, telling it
					// whether this number is the main one.
					boolean isMain = phoneNumberCheck_1.isChecked();
					// A row that started empty has no tag, so a new record is built; otherwise the
					// loaded record is changed in place.
					if (phoneNumber == null)
						phoneNumber = new UserPhoneNumber();
					phoneNumber.setPhone_number(numberText);
					// The owner is always the user held by UserManager, not necessarily the user
					// passed to initializePhone.
					phoneNumber.setUser_id(UserManager.getInstance().getUser()
							.getId());
					// Carrier and network ids are set to 1 for every saved row, whatever the
					// record held before.
					phoneNumber.setCarrier_id(1);
					phoneNumber.setNetwork_id(1);
					// The update time is the moment the dialog closed, the same for all rows saved
					// in one dismissal.
					phoneNumber.setLast_update(new Date());
					userHandler.updateUserPhoneNumber(phoneNumber, isMain);
				} else {
					if (phoneNumber != null) {
						userHandler.deleteUserPhoneNumber(phoneNumber);
					}
				}
				// Row 2 repeats the row 1 steps with its own field and check view.
				numberText = phoneNumberText_2.getText().toString();
				phoneNumber = (UserPhoneNumber) phoneNumberCheck_2.getTag();
				if (!"".equals(numberText)) {
					boolean isMain = phoneNumberCheck_2.isChecked();
					if (phoneNumber == null)
						phoneNumber = new UserPhoneNumber();
					phoneNumber.setPhone_number(numberText);
					phoneNumber.setUser_id(UserManager.getInstance().getUser()
							.getId());
					phoneNumber.setCarrier_id(1);
					phoneNumber.setNetwork_id(1);
					phoneNumber.setLast_update(new Date());
					userHandler.updateUserPhoneNumber(phoneNumber, isMain);
				} else {
					if (phoneNumber != null) {
						userHandler.deleteUserPhoneNumber(phoneNumber);
					}
				}
				// Row 3, same save-or-delete steps.
				numberText = phoneNumberText_3.getText().toString();
				phoneNumber = (UserPhoneNumber) phoneNumberCheck_3.getTag();
				if (!"".equals(numberText)) {
					boolean isMain = phoneNumberCheck_3.isChecked();
					if (phoneNumber == null)
						phoneNumber = new UserPhoneNumber();
					phoneNumber.setPhone_number(numberText);
					phoneNumber.setUser_id(UserManager.getInstance().getUser()
							.getId());
					phoneNumber.setCarrier_id(1);
					phoneNumber.setNetwork_id(1);
					phoneNumber.setLast_update(new Date());
					userHandler.updateUserPhoneNumber(phoneNumber, isMain);
				} else {
					if (phoneNumber != null)
						userHandler.deleteUserPhoneNumber(phoneNumber);
				}
				// Row 4, same save-or-delete steps.
				numberText = phoneNumberText_4.getText().toString();
				phoneNumber = (UserPhoneNumber) phoneNumberCheck_4.getTag();
				if (!"".equals(numberText)) {
					boolean isMain = phoneNumberCheck_4.isChecked();
					if (phoneNumber == null)
						phoneNumber = new UserPhoneNumber();
					phoneNumber.setPhone_number(numberText);
					phoneNumber.setUser_id(UserManager.getInstance().getUser()
							.getId());
					phoneNumber.setCarrier_id(1);
					phoneNumber.setNetwork_id(1);
					phoneNumber.setLast_update(new Date());
					userHandler.updateUserPhoneNumber(phoneNumber, isMain);
				} else {
					if (phoneNumber != null) {
						userHandler.deleteUserPhoneNumber(phoneNumber);
					}
				}
				// Row 5, same save-or-delete steps.
				numberText = phoneNumberText_5.getText().toString();
				phoneNumber = (UserPhoneNumber) phoneNumberCheck_5.getTag();
				if (!"".equals(numberText)) {
					boolean isMain = phoneNumberCheck_5.isChecked();
					if (phoneNumber == null)
						phoneNumber = new UserPhoneNumber();
					phoneNumber.setPhone_number(numberText);
					phoneNumber.setUser_id(UserManager.getInstance().getUser()
							.getId());
					phoneNumber.setCarrier_id(1);
					phoneNumber.setNetwork_id(1);
					phoneNumber.setLast_update(new Date());
					userHandler.updateUserPhoneNumber(phoneNumber, isMain);
				} else {
					if (phoneNumber != null) {
						userHandler.deleteUserPhoneNumber(phoneNumber);
					}
				}
				// Row 6, same save-or-delete steps, ending the pass.
				numberText = phoneNumberText_6.getText().toString();
				phoneNumber = (UserPhoneNumber) phoneNumberCheck_6.getTag();
				if (!"".equals(numberText)) {
					boolean isMain = phoneNumberCheck_6.isChecked();
					if (phoneNumber == null)
						phoneNumber = new UserPhoneNumber();
					phoneNumber.setPhone_number(numberText);
					phoneNumber.setUser_id(UserManager.getInstance().getUser()
							.getId());
					phoneNumber.setCarrier_id(1);
					phoneNumber.setNetwork_id(1);
					phoneNumber.setLast_update(new Date());
					userHandler.updateUserPhoneNumber(phoneNumber, isMain);
				} else {
					if (phoneNumber != null) {
						userHandler.deleteUserPhoneNumber(phoneNumber);
					}
				}
			}
		});
	}

	/**
	 * Clears all six rows, tags and the selection, then loads the user's numbers from the handler
	 * using the id as a string, and fills the rows in list order. A null or empty list leaves
	 * every row blank. A list longer than six matches no branch and also leaves every row blank;
	 * those rows have null tags, so a later dismissal deletes nothing.
	 */
	public void initializePhone(User user) {
		phoneNumberText_1.setText("");
		phoneNumberText_2.setText("");
		phoneNumberText_3.setText("");
		phoneNumberText_4.setText("");
		phoneNumberText_5.setText("");
		phoneNumberText_6.setText("");
		phoneNumberCheck_1.setChecked(false);
		// Clearing the tag matters: a tag left from an earlier user would make the dismiss
		// listener update or delete that user's record.
		phoneNumberCheck_1.setTag(null);
		phoneNumberCheck_2.setChecked(false);
		phoneNumberCheck_2.setTag(null);
		phoneNumberCheck_3.setChecked(false);
		phoneNumberCheck_3.setTag(null);
		phoneNumberCheck_4.setChecked(false);
		phoneNumberCheck_4.setTag(null);
		phoneNumberCheck_5.setChecked(false);
		phoneNumberCheck_5.setTag(null);
		phoneNumberCheck_6.setChecked(false);
		phoneNumberCheck_6.setTag(null);
		phoneNumbers.clear();
		// Resetting the selection keeps the click listener from unchecking a view that is no
		// longer selected.
		currentChecked = null;

		// This local list hides the phoneNumbers field for the rest of the method, so the field is
		// not touched below.
		List<UserPhoneNumber> phoneNumbers = userHandler
				.getUserPhoneNumbers(String.valueOf(user.getId()));
		if ((phoneNumbers != null) && (phoneNumbers.size() > 0)) {
			// There is one branch per list size from one to six, and each fills rows 1 to n; for
			// example three numbers fill rows 1 to 3 and leave rows 4 to 6 empty.
			if (1 == phoneNumbers.size()) {
				String temp = phoneNumbers.get(0).getPhone_number();
				this.phoneNumberText_1.setText(temp);
				this.phoneNumberCheck_1.setTag(phoneNumbers.get(0));
				// The main number is found by exact string match with the user's phone number, so
				// formatting differences leave the row unchecked.
				if (temp.equals(user.getPhone_number())) {
					this.phoneNumberCheck_1.setChecked(true);
					this.currentChecked = phoneNumberCheck_1;
				}
			} else if (2 == phoneNumbers.size()) {
				String temp = phoneNumbers.get(0).getPhone_number();
				this.phoneNumberText_1.setText(temp);
				this.phoneNumberCheck_1.setTag(phoneNumbers.get(0));
				if (temp.equals(user.getPhone_number())) {
					this.phoneNumberCheck_1.setChecked(true);
					this.currentChecked = phoneNumberCheck_1;
				}
				temp = phoneNumbers.get(1).getPhone_number();
				this.phoneNumberText_2.setText(temp);
				this.phoneNumberCheck_2.setTag(phoneNumbers.get(1));
				// If several rows match the user's number, each of them is checked and the last
				// one becomes currentChecked.
				if (temp.equals(user.getPhone_number())) {
					this.phoneNumberCheck_2.setChecked(true);
					this.currentChecked = phoneNumberCheck_2;
				}
			} else if (3 == phoneNumbers.size()) {
				String temp = phoneNumbers.get(0).getPhone_number();
				this.phoneNumberText_1.setText(temp);
				this.phoneNumberCheck_1.setTag(phoneNumbers.get(0));
				if (temp.equals(user.getPhone_number())) {
					this.phoneNumberCheck_1.setChecked(true);
					this.currentChecked = phoneNumberCheck_1;
				}
				temp = phoneNumbers.get(1).getPhone_number();
				this.phoneNumberText_2.setText(temp);
				this.phoneNumberCheck_2.setTag(phoneNumbers.get(1));
				if (temp.equals(user.getPhone_number())) {
					this.phoneNumberCheck_2.setChecked(true);
					this.currentChecked = phoneNumberCheck_2;
				}
				temp = phoneNumbers.get(2).getPhone_number();
				this.phoneNumberText_3.setText(temp);
				this.phoneNumberCheck_3.setTag(phoneNumbers.get(2));
				if (temp.equals(user.getPhone_number())) {
					this.phoneNumberCheck_3.setChecked(true);
					this.currentChecked = phoneNumberCheck_3;
				}
			} else if (4 == phoneNumbers.size()) {
				String temp = phoneNumbers.get(0).getPhone_number();
				this.phoneNumberText_1.setText(temp);
				this.phoneNumberCheck_1.setTag(phoneNumbers.get(0));
				if (temp.equals(user.getPhone_number())) {
					this.phoneNumberCheck_1.setChecked(true);
					this.currentChecked = phoneNumberCheck_1;
				}
				temp = phoneNumbers.get(1).getPhone_number();
				this.phoneNumberText_2.setText(temp);
				this.phoneNumberCheck_2.setTag(phoneNumbers.get(1));
				if (temp.equals(user.getPhone_number())) {
					this.phoneNumberCheck_2.setChecked(true);
					this.currentChecked = phoneNumberCheck_2;
				}
				temp = phoneNumbers.get(2).getPhone_number();
				this.phoneNumberText_3.setText(temp);
				this.phoneNumberCheck_3.setTag(phoneNumbers.get(2));
				if (temp.equals(user.getPhone_number())) {
					this.phoneNumberCheck_3.setChecked(true);
					this.currentChecked = phoneNumberCheck_3;
				}
				temp = phoneNumbers.get(3).getPhone_number();
				this.phoneNumberText_4.setText(temp);
				this.phoneNumberCheck_4.setTag(phoneNumbers.get(3));
				if (temp.equals(user.getPhone_number())) {
					this.phoneNumberCheck_4.setChecked(true);
					this.currentChecked = phoneNumberCheck_4;
				}
			} else if (5 == phoneNumbers.size()) {
				String temp = phoneNumbers.get(0).getPhone_number();
				this.phoneNumberText_1.setText(temp);
				this.phoneNumberCheck_1.setTag(phoneNumbers.get(0));
				if (temp.equals(user.getPhone_number())) {
					this.phoneNumberCheck_1.setChecked(true);
					this.currentChecked = phoneNumberCheck_1;
				}
				temp = phoneNumbers.get(1).getPhone_number();
				this.phoneNumberText_2.setText(temp);
				this.phoneNumberCheck_2.setTag(phoneNumbers.get(1));
				if (temp.equals(user.getPhone_number())) {
					this.phoneNumberCheck_2.setChecked(true);
					this.currentChecked = phoneNumberCheck_2;
				}
				temp = phoneNumbers.get(2).getPhone_number();
				this.phoneNumberText_3.setText(temp);
				this.phoneNumberCheck_3.setTag(phoneNumbers.get(2));
				if (temp.equals(user.getPhone_number())) {
					this.phoneNumberCheck_3.setChecked(true);
					this.currentChecked = phoneNumberCheck_3;
				}
				temp = phoneNumbers.get(3).getPhone_number();
				this.phoneNumberText_4.setText(temp);
				this.phoneNumberCheck_4.setTag(phoneNumbers.get(3));
				if (temp.equals(user.getPhone_number())) {
					this.phoneNumberCheck_4.setChecked(true);
					this.currentChecked = phoneNumberCheck_4;
				}
				temp = phoneNumbers.get(4).getPhone_number();
				this.phoneNumberText_5.setText(temp);
				this.phoneNumberCheck_5.setTag(phoneNumbers.get(4));
				if (temp.equals(user.getPhone_number())) {
					this.phoneNumberCheck_5.setChecked(true);
					this.currentChecked = phoneNumberCheck_5;
				}
			} else if (6 == phoneNumbers.size()) {
				String temp = phoneNumbers.get(0).getPhone_number();
				this.phoneNumberText_1.setText(temp);
				this.phoneNumberCheck_1.setTag(phoneNumbers.get(0));
				if (temp.equals(user.getPhone_number())) {
					this.phoneNumberCheck_1.setChecked(true);
					this.currentChecked = phoneNumberCheck_1;
				}
				temp = phoneNumbers.get(1).getPhone_number();
				this.phoneNumberText_2.setText(temp);
				this.phoneNumberCheck_2.setTag(phoneNumbers.get(1));
				if (temp.equals(user.getPhone_number())) {
					this.phoneNumberCheck_2.setChecked(true);
					this.currentChecked = phoneNumberCheck_2;
				}
				temp = phoneNumbers.get(2).getPhone_number();
				this.phoneNumberText_3.setText(temp);
				this.phoneNumberCheck_3.setTag(phoneNumbers.get(2));
				if (temp.equals(user.getPhone_number())) {
					this.phoneNumberCheck_3.setChecked(true);
					this.currentChecked = phoneNumberCheck_3;
				}
				temp = phoneNumbers.get(3).getPhone_number();
				this.phoneNumberText_4.setText(temp);
				this.phoneNumberCheck_4.setTag(phoneNumbers.get(3));
				if (temp.equals(user.getPhone_number())) {
					this.phoneNumberCheck_4.setChecked(true);
					this.currentChecked = phoneNumberCheck_4;
				}
				temp = phoneNumbers.get(4).getPhone_number();
				this.phoneNumberText_5.setText(temp);
				this.phoneNumberCheck_5.setTag(phoneNumbers.get(4));
				if (temp.equals(user.getPhone_number())) {
					this.phoneNumberCheck_5.setChecked(true);
					this.currentChecked = phoneNumberCheck_5;
				}
				temp = phoneNumbers.get(5).getPhone_number();
				this.phoneNumberText_6.setText(temp);
				this.phoneNumberCheck_6.setTag(phoneNumbers.get(5));
				if (temp.equals(user.getPhone_number())) {
					this.phoneNumberCheck_6.setChecked(true);
					this.currentChecked = phoneNumberCheck_6;
				}
			}
		}
	}

	/**
	 * Checks the clicked view and unchecks the previous selection only when it is a different
	 * view, compared by id. Clicking the row that is already checked leaves it checked, so a row
	 * cannot be unchecked by clicking it again.
	 */
	private View.OnClickListener checkClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			CheckedTextView checkView = (CheckedTextView) v;
			checkView.setChecked(true);
			if ((UserPhoneNumberDialog.this.currentChecked != null)
					&& (UserPhoneNumberDialog.this.currentChecked.getId() != v
							.getId())) {
				UserPhoneNumberDialog.this.currentChecked.setChecked(false);
			}
			// The clicked view becomes the selection that the next click will compare against.
			UserPhoneNumberDialog.this.currentChecked = checkView;
		}
	};
}
