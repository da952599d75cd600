/*
 * Colour preference that shows the saved ARGB value as a swatch and edits it in a dialog built
 * around ColorPickerView. The picker and a hex field drive each other: dragging rewrites the text,
 * and the editor action parses the text back into the picker. Tapping the new-colour panel asks
 * the change listener, saves the colour and redraws the swatch through notifyChanged.
 */
package jp.norletor.pigsty.Habit_Browser.Preference.Color;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;

/**
 * 色の設定項目
 * 現在の色を表示し、クリックで色選択ダイアログを開きます。値はint(ARGB)で保存します。
 * 属性 alphaSlider が true の場合は透明度も選択できます。
 */
public class ColorPickerPreference extends Preference implements Preference.OnPreferenceClickListener {

	private int value = Color.BLACK;
	private boolean alphaSlider = false;

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The array has a single attribute, so index 0 is alphaSlider, defaulting to false.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] {R.attr.alphaSlider});
		alphaSlider = a.getBoolean(0, false);
		a.recycle();

		setOnPreferenceClickListener(this);
	}

	/**
	 * getPersistedInt falls back to the current field, BLACK from construction, when nothing is
	 * stored.
	 */
	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// 保存済みの色を読み込む
		value = getPersistedInt(value);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		// 右側に現在の色を表示
		ViewGroup widgetFrame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
		int size = UIUtil.convertDpPx(32);
		View swatch = new View(getContext());
		swatch.setLayoutParams(new ViewGroup.LayoutParams(size, size));
		swatch.setBackgroundColor(value);
		// Cleared first so that rebinding a recycled row does not stack a second swatch.
		widgetFrame.removeAllViews();
		widgetFrame.addView(swatch);
		widgetFrame.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		showDialog();
		return true;
	}

	/**
	 * 色選択ダイアログを表示します
	 * 新しい色のパネルを押すと、その色を保存して閉じます。
	 */
	private void showDialog() {
		final View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_color_picker, null);
		final ColorPickerView picker = (ColorPickerView) layout.findViewById(R.id.color_picker_view);
		final EditText hex = (EditText) layout.findViewById(R.id.color_picker_view_hex);
		final View oldPanel = layout.findViewById(R.id.old_color_panel);
		final View newPanel = layout.findViewById(R.id.new_color_panel);
		// The field's normal text colours are kept so they can be restored after invalid input
		// turns the text red.
		final ColorStateList hexColors = hex.getTextColors();

		// Set before setColor, which keeps the colour's alpha only when the slider is visible, and
		// before the dialog shows, so the first layout leaves room for the alpha bar.
		picker.setAlphaSliderVisible(alphaSlider);
		picker.setColor(value);
		oldPanel.setBackgroundColor(value);
		newPanel.setBackgroundColor(picker.getColor());
		hex.setText(convertToHex(picker.getColor(), alphaSlider));

		final Dialog dialog = new Dialog(getContext());
		dialog.setTitle(R.string.dialog_color_picker);
		dialog.setContentView(layout);

		picker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				newPanel.setBackgroundColor(color);
				hex.setText(convertToHex(color, alphaSlider));
				// A colour from the picker always formats validly, so any red warning is cleared.
				hex.setTextColor(hexColors);
			}
		});

		hex.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				try {
					// The panel is painted from picker.getColor rather than the parsed int, so it
					// shows the colour after the HSV round trip inside the picker.
					picker.setColor(convertToColorInt(v.getText().toString(), alphaSlider));
					newPanel.setBackgroundColor(picker.getColor());
					hex.setTextColor(hexColors);
				} catch (NumberFormatException e) {
					// 不正な値は受け付けない(赤字で表示し、色は変えない)
					hex.setTextColor(Color.RED);
				}
				// Returning true consumes the action in both the success and the error case.
				return true;
			}
		});

		newPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int color = picker.getColor();
				// If the listener rejects the colour, nothing is stored, but the dialog still
				// closes.
				if (callChangeListener(color)) {
					value = color;
					persistInt(color);
					// notifyChanged makes the list rebind the row, so onBindView repaints the
					// swatch with the new value.
					notifyChanged();
				}
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * 色を16進数の文字列(#AARRGGBB、透明度なしは#RRGGBB)に変換します
	 */
	private static String convertToHex(int color, boolean withAlpha) {
		if (withAlpha) {
			// With alpha, 0x80FF0000 gives "#80FF0000"; without it, the top byte is masked off and
			// the same colour gives "#FF0000".
			return String.format("#%08X", color);
		}
		return String.format("#%06X", color & 0x00FFFFFF);
	}

	/**
	 * 16進数の文字列(#は省略可)を色に変換します
	 * RRGGBBは不透明、AARRGGBBは透明度ありの場合のみ受け付けます。
	 * @throws NumberFormatException 形式が不正な場合
	 */
	private static int convertToColorInt(String hex, boolean withAlpha) {
		String s = hex.trim();
		if (s.startsWith("#")) {
			s = s.substring(1);
		}
		if (s.matches("[0-9a-fA-F]{6}")) {
			// Six digits carry no alpha, so the result is forced opaque: "ff8800" → 0xFFFF8800.
			return 0xFF000000 | Integer.parseInt(s, 16);
		}
		if (withAlpha && s.matches("[0-9a-fA-F]{8}")) {
			// Eight digits can exceed Integer.MAX_VALUE, so they are parsed as long and narrowed:
			// "FF000000" → 4278190080L → 0xFF000000. With the slider hidden, eight digits fall
			// through to the throw.
			return (int) Long.parseLong(s, 16);
		}
		throw new NumberFormatException(hex);
	}
}
