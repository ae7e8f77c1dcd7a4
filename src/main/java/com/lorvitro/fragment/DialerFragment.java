/*
 * Dial pad screen that builds a number from key presses, asks the server to call it back through
 * CallManager, and lists the call log cached in CallsLogUtils. The public handler only sets two
 * flags and redraws, so the pad and the no-network notice can be toggled from outside even before
 * the view exists. showState applies the flags once the views are found. On each onResume the log
 * list is rebuilt from the cached list; the phone's log is not read here.
 */
package com.lorvitro.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvitro.R;
import com.lorvitro.tools.CallManager;
import com.lorvitro.tools.CallsLogDB;
import com.lorvitro.tools.CallsLogUtils;
import com.lorvitro.tools.TUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * [功能描述]:拨号。消息 999 显示拨号盘，998 和 909 隐藏，901 显示无网络提示，902 隐藏
 */
public class DialerFragment extends Fragment implements View.OnClickListener {

	/**
	 * Every id here must be a Button, because the default branch of onClick casts the clicked view
	 * to Button and appends its label.
	 */
	private static final int[] KEYS = { R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5,
			R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9, R.id.key_star, R.id.key_pound };

	public View dialer_num;
	private TextView dial_number, no_net;
	private ListView call_log_list;
	/**
	 * The flags live on the fragment, so a message received while no view exists still takes
	 * effect when onCreateView calls showState.
	 */
	private boolean showDialer = true, showNoNet = false;

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 999:
				showDialer = true;
				break;
			case 998:
			case 909:
				showDialer = false;
				break;
			case 901:
				showNoNet = true;
				break;
			case 902:
				showNoNet = false;
				break;
			}
			// Runs for every message, so an unknown code just redraws with the flags unchanged.
			showState();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dialer, container, false);
		dialer_num = view.findViewById(R.id.dialer_num);
		dial_number = (TextView) view.findViewById(R.id.dial_number);
		no_net = (TextView) view.findViewById(R.id.no_net);
		call_log_list = (ListView) view.findViewById(R.id.call_log_list);
		for (int id : KEYS) {
			view.findViewById(id).setOnClickListener(this);
		}
		view.findViewById(R.id.dial_delete).setOnClickListener(this);
		view.findViewById(R.id.dial_call).setOnClickListener(this);
		// Applies any state set by messages that arrived before the views existed.
		showState();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		List<String> rows = new ArrayList<String>();
		for (CallsLogDB.CallsLog log : CallsLogUtils.instance().getCallsLogs()) {
			// A missing name shows the number alone. Otherwise two spaces join name and number,
			// e.g. name A and number 100 give "A  100", and the date is added on a second line.
			String name = TextUtils.isEmpty(log.name) ? log.number : log.name + "  " + log.number;
			rows.add(name + "\n" + DateFormat.format("yyyy-MM-dd HH:mm", log.date));
		}
		call_log_list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
	}

	private void showState() {
		// Messages can arrive before onCreateView; the flags are kept and applied later.
		if (dialer_num == null)
			return;
		dialer_num.setVisibility(showDialer ? View.VISIBLE : View.GONE);
		no_net.setVisibility(showNoNet ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Each branch works from this snapshot of the current text.
		String number = dial_number.getText().toString();
		switch (v.getId()) {
		case R.id.dial_delete:
			if (number.length() > 0) {
				// Removes the last character; an empty field is left as it is.
				dial_number.setText(number.substring(0, number.length() - 1));
			}
			break;
		case R.id.dial_call:
			if (number.length() == 0) {
				TUtils.showShort(getActivity(), "请输入号码");
			} else {
				// The name argument is passed empty; only the number goes into the request.
				new CallManager(getActivity()).DialBack("", number);
			}
			break;
		default:
			// The button's label text is appended exactly as shown, including the star and pound
			// keys.
			dial_number.setText(number + ((Button) v).getText());
			break;
		}
	}
}
