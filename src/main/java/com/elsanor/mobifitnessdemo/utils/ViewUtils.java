/*
 * Static helpers that build form rows and headers by inflating a layout into a parent, filling its
 * parts and returning the part the caller needs next. Each row builder inflates with attachToRoot
 * false, adds the row to the parent itself, then sets or removes child views, so a zero resource
 * id or an empty string means "leave out or keep the layout default". Other helpers pick
 * API-level-appropriate drawable and background calls, tint drawables, build spinner adapters and
 * backgrounds, find or add fragments by class name, and run chained fade-out and fade-in
 * animations whose end actions pass control from one view to the next.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.annimon.stream.function.Consumer;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.views.InterceptingEventsLinearLayout;
import com.elsanor.mobifitnessdemo.views.PatternedEditText;

import java.util.Arrays;
import java.util.List;

public class ViewUtils {

	/**
	 * Base fade duration in milliseconds; switchViewsVisibility gives each half of its
	 * hide-then-show sequence half of it, 250 ms.
	 */
	private static final long DURATION_LONG = 500;

	/**
	 * The header is a string resource id; the inflated root must be a TextView, and it is returned
	 * after being added to the parent.
	 */
	public static View addSubHeader(ViewGroup parent, int header) {
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		final TextView headerView = (TextView) inflater.inflate(R.layout.list_subheader, parent, false);
		headerView.setText(header);
		parent.addView(headerView);
		return headerView;
	}

	public static View addSubHeader(ViewGroup parent, String header) {
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		final TextView headerView = (TextView) inflater.inflate(R.layout.list_subheader, parent, false);
		headerView.setText(header);
		parent.addView(headerView);
		return headerView;
	}

	/**
	 * Same as addSubHeader but with the section layout, so the two differ only in styling.
	 */
	public static View addSection(ViewGroup parent, int header) {
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		final TextView headerView = (TextView) inflater.inflate(R.layout.item_section, parent, false);
		headerView.setText(header);
		parent.addView(headerView);
		return headerView;
	}

	public static void addDivider(ViewGroup parent) {
		parent.addView(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_divider, parent, false));
	}

	/**
	 * The row is added before its label is filled; a labelId of 0 removes the label view entirely
	 * rather than leaving it empty. The returned field still sits inside the inflated group, not
	 * directly in the parent.
	 */
	public static EditText addLabeledNumberEditText(@NonNull ViewGroup parent, int labelId) {
		final ViewGroup group = (ViewGroup) LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_label_number_field, parent, false);
		parent.addView(group);
		if (labelId != 0) {
			((TextView) group.findViewById(R.id.label)).setText(labelId);
		}else {
			group.removeView(group.findViewById(R.id.label));
		}
		return (EditText) group.findViewById(R.id.field);
	}

	/**
	 * A zero icon or hint id leaves whatever the layout defines, unlike the label builders, which
	 * remove the view. Both fields come back as a Pair, first and second in layout order.
	 */
	public static Pair<EditText, EditText> addIconedEditTextPair(@NonNull ViewGroup parent, @DrawableRes int iconId, @StringRes int hint1Id, @StringRes int hint2Id) {
		final ViewGroup group = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_label_number_field_pair, parent, false);
		parent.addView(group);
		if (iconId != 0) {
			((ImageView) group.findViewById(R.id.icon)).setImageResource(iconId);
		}
		final EditText e1 = (EditText) group.findViewById(R.id.text);
		if (hint1Id != 0) {
			e1.setHint(hint1Id);
		}
		final EditText e2 = (EditText) group.findViewById(R.id.text2);
		if (hint2Id != 0) {
			e2.setHint(hint2Id);
		}
		return new Pair<>(e1, e2);
	}
    /**
     * Same row as the four-argument overload, but both fields get the same input type and share
     * one focus listener, so the listener must tell the fields apart by the view it receives.
     */
    public static Pair<EditText, EditText> addIconedEditTextPair(@NonNull ViewGroup parent, @DrawableRes int iconId, @StringRes int hint1Id, @StringRes int hint2Id, int inputType, View.OnFocusChangeListener listener ) {
        final ViewGroup group = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_label_number_field_pair, parent, false);
        parent.addView(group);
        if (iconId != 0) {
            ((ImageView) group.findViewById(R.id.icon)).setImageResource(iconId);
        }
        final EditText e1 = (EditText) group.findViewById(R.id.text);
        if (hint1Id != 0) {
            e1.setHint(hint1Id);
        }
        e1.setInputType(inputType);
        e1.setOnFocusChangeListener(listener);
        final EditText e2 = (EditText) group.findViewById(R.id.text2);
        if (hint2Id != 0) {
            e2.setHint(hint2Id);
        }
        e2.setInputType(inputType);
        e2.setOnFocusChangeListener(listener);
        return new Pair<>(e1, e2);
    }

	/**
	 * The label is removed when labelId is 0; input type and focus listener are applied to the
	 * field after the label is handled.
	 */
	@NonNull
	public static EditText addLabeledEditText(@NonNull ViewGroup parent, @StringRes int labelId, int inputType, View.OnFocusChangeListener listener) {
		final ViewGroup group = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_label_field, parent, false);
		parent.addView(group);
		if (labelId != 0) {
			((TextView) group.findViewById(R.id.label)).setText(labelId);
		}else {
			group.removeView(group.findViewById(R.id.label));
		}
		final EditText editText = (EditText) group.findViewById(R.id.field);
		editText.setInputType(inputType);
		editText.setOnFocusChangeListener(listener);
		return editText;
	}

	@NonNull
	public static EditText addLabeledEditText(@NonNull ViewGroup parent, @StringRes int labelId) {
		final ViewGroup group = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_label_field, parent, false);
		parent.addView(group);
		if (labelId != 0) {
			((TextView) group.findViewById(R.id.label)).setText(labelId);
		}else {
			group.removeView(group.findViewById(R.id.label));
		}
		return (EditText) group.findViewById(R.id.field);
	}

	/**
	 * The root layout must hold a PatternedEditText under R.id.field; layoutId is applied as that
	 * field's hint only when non-zero.
	 */
	@NonNull
	public static EditText addIconedPatternedEditText(@NonNull ViewGroup parent, @DrawableRes int iconId, @StringRes int layoutId) {
		final ViewGroup group = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon_patterned_field, parent, false);
		parent.addView(group);

		if (iconId != 0) {
			((ImageView) group.findViewById(R.id.icon)).setImageResource(iconId);
		}
		final PatternedEditText editText = ((PatternedEditText) group.findViewById(R.id.field));
		if (layoutId != 0) {
			editText.setHint(layoutId);
		}

		return editText;
	}

	/**
	 * Returns the PatternedEditText itself so callers can set its pattern; a zero labelId removes
	 * the label view.
	 */
	@NonNull
	public static PatternedEditText addLabeledPatternedEditText(@NonNull ViewGroup parent, @StringRes int labelId) {
		final ViewGroup group = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_label_pattened_field, parent, false);
		parent.addView(group);

		if (labelId != 0) {
			((TextView) group.findViewById(R.id.label)).setText(labelId);
		}else {
			group.removeView(group.findViewById(R.id.label));
		}
		final PatternedEditText editText = ((PatternedEditText) group.findViewById(R.id.field));

		return editText;
	}



	/**
	 * Builds a tappable read-only row: the text field is disabled through setEditMode, which also
	 * clears its edit background, and the root, which must be an InterceptingEventsLinearLayout or
	 * the cast fails, is told to intercept touch events while the click listener is set on the
	 * root group.
	 */
	public static ViewGroup addIconedSelectableText(@NonNull ViewGroup parent, @DrawableRes int iconId, @StringRes int textId, View.OnClickListener listener) {
		final ViewGroup group = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon_text, parent, false);
		parent.addView(group);

		if (iconId != 0) {
			((ImageView) group.findViewById(R.id.icon)).setImageResource(iconId);
		}
		((EditText) group.findViewById(R.id.text)).setText(textId);
		setEditMode(((EditText) group.findViewById(R.id.text)), false);
		((InterceptingEventsLinearLayout) group).setInterceptTouchEvents(true);
		group.setOnClickListener(listener);
		return group;
	}

	/**
	 * Text is a plain string here, not a resource id; the whole row group is returned so the
	 * caller can attach a click listener.
	 */
	public static View addIconedButton(@NonNull ViewGroup parent, @DrawableRes int iconId, String text) {
		final ViewGroup group = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon_button, parent, false);
		parent.addView(group);
		if (iconId != 0) {
			((ImageView) group.findViewById(R.id.icon)).setImageResource(iconId);
		}
		((TextView) group.findViewById(R.id.button)).setText(text);
		return group;
	}

	/**
	 * A null or empty info string removes the info view, so the row then shows only icon and text.
	 */
	public static ViewGroup addIconedInfoItem(@NonNull ViewGroup parent, @DrawableRes int iconId, String text, String info) {
		final ViewGroup group = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon_text_warning, parent, false);
		parent.addView(group);
		if (iconId != 0) {
			((ImageView) group.findViewById(R.id.icon)).setImageResource(iconId);
		}
		((TextView) group.findViewById(R.id.text)).setText(text);

		if (TextUtils.isEmpty(info)) {
			group.removeView(group.findViewById(R.id.info));
		}else {
			((TextView) group.findViewById(R.id.info)).setText(info);
		}
		return group;
	}

	/**
	 * The icon is set without a zero check, so iconId must be a real drawable. A zero descId
	 * removes the description; the caller gets the main TextView and fills its text.
	 */
	@NonNull
	public static TextView addIconedTextWithDesc(@NonNull ViewGroup parent, @DrawableRes int iconId, @StringRes int descId) {
		final ViewGroup group = (ViewGroup) LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_icon_text_desc, parent, false);
		parent.addView(group);
		((ImageView) group.findViewById(R.id.icon)).setImageResource(iconId);
		if (descId == 0) {
			group.removeView(group.findViewById(R.id.desc));
		} else {
			((TextView) group.findViewById(R.id.desc)).setText(descId);
		}
		return (TextView) group.findViewById(R.id.text);
	}

	/**
	 * Text is always set, even when a hint is given; a zero textId skips only the hint.
	 */
	@NonNull
	public static EditText addIconedEditText(@NonNull ViewGroup parent, @DrawableRes int iconId, int textId, String text) {
		final ViewGroup group = (ViewGroup) LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_icon_edit_text, parent, false);
		parent.addView(group);
		if (iconId != 0) {
			((ImageView) group.findViewById(R.id.icon)).setImageResource(iconId);
		}
		EditText editText = (EditText) group.findViewById(R.id.text);
		if (textId != 0) {
			editText.setHint(textId);
		}
		editText.setText(text);

		return editText;
	}

	/**
	 * Same row as the four-argument overload, plus input type and focus listener applied to the
	 * field after its text is set.
	 */
	@NonNull
	public static EditText addIconedEditText(@NonNull ViewGroup parent, @DrawableRes int iconId, int textId, String text, int inputType, View.OnFocusChangeListener listener) {
		final ViewGroup group = (ViewGroup) LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_icon_edit_text, parent, false);
		parent.addView(group);
		if (iconId != 0) {
			((ImageView) group.findViewById(R.id.icon)).setImageResource(iconId);
		}
		EditText editText = (EditText) group.findViewById(R.id.text);
		if (textId != 0) {
			editText.setHint(textId);
		}
		editText.setText(text);
		editText.setInputType(inputType);
		editText.setOnFocusChangeListener(listener);

		return editText;
	}

	/**
	 * Same construction as addIconedEditText but returns the whole group, so callers reach the
	 * field by R.id.text when they also need the row container.
	 */
	@NonNull
	public static ViewGroup addIconedEditTextLayout(@NonNull ViewGroup parent, @DrawableRes int iconId, int textId, String text) {
		final ViewGroup group = (ViewGroup) LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_icon_edit_text, parent, false);
		parent.addView(group);
		if (iconId != 0) {
			((ImageView) group.findViewById(R.id.icon)).setImageResource(iconId);
		}
		EditText editText = (EditText) group.findViewById(R.id.text);
		if (textId != 0) {
			editText.setHint(textId);
		}
		editText.setText(text);

		return group;
	}

	/**
	 * Returns the group rather than the spinner; callers look the spinner up inside it. A zero
	 * label removes the label view.
	 */
	@NonNull
	public static ViewGroup addLabeledSpinner(@NonNull ViewGroup parent, int label) {
		final ViewGroup group = (ViewGroup) LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_label_spinner, parent, false);
		parent.addView(group);
		if (label != 0) {
			((TextView) group.findViewById(R.id.label)).setText(label);
		}
		else {
			group.removeView(group.findViewById(R.id.label));
		}
		return group;
	}

	/**
	 * Here a zero iconId removes the icon view, while most other builders in this class keep the
	 * layout default.
	 */
	public static ViewGroup addIconedSpinner(@NonNull ViewGroup parent, @DrawableRes int iconId, String text) {
		final ViewGroup group = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon_spinner, parent, false);
		parent.addView(group);

		((TextView)group.findViewById(R.id.text)).setText(text);

		if (iconId != 0) {
			((ImageView) group.findViewById(R.id.icon)).setImageResource(iconId);
		}
		else {
			group.removeView(group.findViewById(R.id.icon));
		}
		return group;
	}

	/**
	 * Replaces the icon with a colored dot drawn into a fresh bitmap on each call.
	 */
	public static View addMarkedTextWithDescV3(@NonNull ViewGroup parent, @ColorRes int colorId, String text, String desc) {
		final ViewGroup group = (ViewGroup) LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_icon_text_desc_v3, parent, false);
		parent.addView(group);


		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(getColor(parent.getContext(), colorId));
		// radius is 25 and center is 50, so the dot is 50 px across, centred in the 100 by 100
		// bitmap with a 25 px margin on each side.
		int radius=50/2;
		int center=radius*2;
		canvas.drawCircle(center, center, radius, p);

		((ImageView) group.findViewById(R.id.icon)).setImageBitmap(bitmap);


		if (TextUtils.isEmpty(desc)) {
			group.removeView(group.findViewById(R.id.desc));
		}
		else {
			((TextView) group.findViewById(R.id.desc)).setText(desc);
		}

		((TextView) group.findViewById(R.id.text)).setText(text);
		return group;
	}

	/**
	 * Same layout as addMarkedTextWithDescV3 but with a drawable icon, which is set without a zero
	 * check.
	 */
	public static View addIconedTextWithDescV3(@NonNull ViewGroup parent, @DrawableRes int iconId, String text, String desc) {
		final ViewGroup group = (ViewGroup) LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_icon_text_desc_v3, parent, false);
		parent.addView(group);

		((ImageView) group.findViewById(R.id.icon)).setImageResource(iconId);
		if (TextUtils.isEmpty(desc)) {
			group.removeView(group.findViewById(R.id.desc));
		}
		else {
			((TextView) group.findViewById(R.id.desc)).setText(desc);
		}

		((TextView) group.findViewById(R.id.text)).setText(text);
		return group;
	}

	public static View addSubHeaderV3(ViewGroup parent, int header) {
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		final TextView headerView = (TextView) inflater.inflate(R.layout.item_subheader_v3, parent, false);
		headerView.setText(header);
		parent.addView(headerView);
		return headerView;
	}
	/**
	 * Picks Context.getDrawable on Lollipop and later, and the Resources call on earlier versions;
	 * the lint suppression covers the newer call.
	 */
	@SuppressLint("NewApi")
	public static Drawable getDrawable(final Context context, final int res) {
		return Config.hasLollipop()
				? context.getDrawable(res) : context.getResources().getDrawable(res);
	}

	/**
	 * Full pixel size of the default display, taken from WindowManager, not the size of any one
	 * view.
	 */
	public static int getScreenWidth(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return getDisplayMetrics(context).heightPixels;
	}

	/**
	 * Fills a new DisplayMetrics on each call, so callers never share the returned object.
	 */
	private static DisplayMetrics getDisplayMetrics(Context context) {
		final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		final DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		return outMetrics;
	}

	/**
	 * View.setBackground exists from Jelly Bean on; older devices get the equivalent
	 * setBackgroundDrawable. A null drawable clears the background on either path.
	 */
	@SuppressLint("NewApi")
	public static void setBackground(View view, Drawable drawable) {
		if (Config.hasJellyBean()) {
			view.setBackground(drawable);
		}
		else {
			view.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Scratch rectangle and location buffers shared by every isInViewBounds call; they assume
	 * calls come one at a time, as on the UI thread.
	 */
	private static final Rect sLocationRect = new Rect();

	private static final int[] sLocation = new int[2];

	/**
	 * Both sides are in screen coordinates: the view's on-screen origin and the event's raw
	 * position. Example: a 50 by 40 view at (100, 200) gives the rect 100,200 to 150,240;
	 * Rect.contains counts left and top but not right and bottom, so raw (150, 220) is outside.
	 */
	public static boolean isInViewBounds(View v, MotionEvent event) {
		v.getLocationOnScreen(sLocation);
		sLocationRect.set(sLocation[0], sLocation[1],
				sLocation[0] + v.getWidth(), sLocation[1] + v.getHeight());
		return sLocationRect.contains((int) event.getRawX(), (int) event.getRawY());
	}

	/**
	 * Resolves the theme's selectableItemBackground attribute; the TypedArray is recycled right
	 * after reading because it is a pooled resource.
	 */
	public static Drawable getSelectableItemBackground(Context context) {
		final TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
		Drawable drawable = a.getDrawable(0);
		a.recycle();
		return drawable;
	}

	/**
	 * Layer order matters: the solid selection color is drawn first and the theme's touch feedback
	 * on top of it, so the feedback stays visible over the color.
	 */
	public static Drawable makeTouchFeedbackDrawable(Context context, @ColorInt int selectionColor) {
		return new LayerDrawable(new Drawable[]{new ColorDrawable(selectionColor),
				getSelectableItemBackground(context)});
	}

	/**
	 * Snapshot of a view's four paddings, taken so that one side can be replaced while the other
	 * three keep their values.
	 */
	private static class ViewPadding {
		int left;
		int right;
		int top;
		int bottom;

		private ViewPadding(View v) {
			left= v.getPaddingLeft();
			right = v.getPaddingRight();
			top = v.getPaddingTop();
			bottom = v.getPaddingBottom();
		}
	}

	/**
	 * Only the left padding changes; top, right and bottom are copied from the snapshot. The right
	 * value is also written to the log.
	 */
	public static void setLeftPadding(View v, int padding) {
		ViewPadding p = new ViewPadding(v);
		LogHelper.i("-tag-", "right padding in utils " + p.right);
		v.setPadding(padding, p.top, p.right, p.bottom);
	}

	/**
	 * Mirror of setLeftPadding: only the right padding changes.
	 */
	public static void setRightPadding(View v, int padding) {
		ViewPadding p = new ViewPadding(v);
		v.setPadding(p.left, p.top, padding, p.bottom);
	}

	public static Drawable getTintedDrawable(Context context, @DrawableRes int id, @ColorInt int color) {
		return getTintedDrawable(getDrawable(context, id), color);
	}

	/**
	 * mutate() is called before tinting so the tint stays on this drawable and does not reach
	 * other drawables loaded from the same resource, which share state; DrawableCompat.wrap allows
	 * tinting on older API levels.
	 */
	public static Drawable getTintedDrawable(Drawable drawable, @ColorInt int color) {
		drawable = DrawableCompat.wrap(drawable.mutate());
		DrawableCompat.setTint(drawable, color);
		return drawable;
	}

	public static Drawable getTintedDrawable(Context context, @DrawableRes int id, ColorStateList colorStateList) {
		return getTintedDrawable(getDrawable(context, id), colorStateList);
	}

	/**
	 * Same as the color overload, but with a state list so the tint can follow the view's state,
	 * such as pressed or disabled.
	 */
	public static Drawable getTintedDrawable(Drawable drawable, ColorStateList colorStateList) {
		drawable = DrawableCompat.wrap(drawable.mutate());
		DrawableCompat.setTintList(drawable, colorStateList);
		return drawable;
	}

	/**
	 * Resting spinner background: the text-field underline tinted with the theme divider color and
	 * the dropdown arrow with the hint color, stacked with the arrow on top.
	 */
	public static Drawable getSpinnerBackgroundNormal(final Context context) {

		Drawable background = DrawableCompat.wrap(getDrawable(context, R.drawable.abc_textfield_default_mtrl_alpha).mutate());
		DrawableCompat.setTint(background, ThemeUtils.dividerColor(context));

		Drawable arrow = DrawableCompat.wrap(getDrawable(context, R.drawable.abc_spinner_mtrl_am_alpha).mutate());
		DrawableCompat.setTint(arrow, ThemeUtils.hintColor(context));

		return new LayerDrawable(new Drawable[] { background, arrow });
	}

	/**
	 * Pressed variant: both the activated underline and the arrow take the accent color from the
	 * saved color settings.
	 */
	public static Drawable getSpinnerBackgroundPressed(final Context context) {
		Drawable background = DrawableCompat.wrap(getDrawable(context, R.drawable.abc_textfield_activated_mtrl_alpha).mutate());
		DrawableCompat.setTint(background, Prefs.getColorSettings().getAccentColor());

		Drawable arrow = DrawableCompat.wrap(getDrawable(context, R.drawable.abc_spinner_mtrl_am_alpha).mutate());
		DrawableCompat.setTint(arrow, Prefs.getColorSettings().getAccentColor());

		return new LayerDrawable(new Drawable[] { background, arrow });
	}

	/**
	 * R.layout.spinner_item shows the closed spinner and the platform layout shows dropdown rows.
	 */
	public static <T> ArrayAdapter<T> getSpinnerAdapter(@NonNull final Context context, @NonNull final List<T> items) {
		final ArrayAdapter<T> adapter = new ArrayAdapter<T>(context, R.layout.spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * Arrays.asList gives a fixed-size list backed by the array, so add or remove calls on this
	 * adapter throw UnsupportedOperationException.
	 */
	public static <T> ArrayAdapter<T> getSpinnerAdapter(@NonNull final Context context, @NonNull final T[] items) {
		return getSpinnerAdapter(context, Arrays.asList(items));
	}

	/**
	 * Both edges are strict: a view whose top or bottom sits exactly on the visible edge counts as
	 * not visible. Example: visible range 300 to 1100, view y 400 and height 200 gives 300 < 400
	 * and 1100 > 600, so true. getY is relative to the view's parent, and the check reads it as a
	 * position within the scrolled content.
	 */
	public static boolean isViewInScrollViewVisible(@NonNull View v, @NonNull ScrollView scrollView) {
		Rect scrollBounds = new Rect();
		scrollView.getDrawingRect(scrollBounds);

		float top = v.getY();
		return scrollBounds.top < top && scrollBounds.bottom > top + v.getHeight();
	}

	/**
	 * The tag is the class's simple name, so lookup finds at most one instance per class and the
	 * unchecked cast relies on that tag being used only for this class. A container of 0 adds a
	 * fragment with no view container.
	 */
	public static <T extends Fragment> T findOrAddFragment(@NonNull FragmentActivity activity, @NonNull Class<T> fragmentClass, int container) {
		final String fragmentName = fragmentClass.getSimpleName();
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(fragmentName);
		if (fragment == null) {
			fragment = Fragment.instantiate(activity, fragmentClass.getName());
			FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
			if(container != 0) {
				transaction.add(container, fragment, fragmentName);
			}
			else {
				transaction.add(fragment, fragmentName);
			}
			// commit only schedules the transaction, so the fragment returned may not be attached
			// yet when this method returns.
			transaction.commit();
		}
		return (T) fragment;
	}

	public static <T extends Fragment> T findOrAddFragment(@NonNull FragmentActivity activity, @NonNull Class<T> fragmentClass) {
		return findOrAddFragment(activity, fragmentClass, 0);
	}

	/**
	 * A null field is ignored. Disabling also removes the background, because getEditTextDrawable
	 * gives null for the disabled case, so the field reads as plain text.
	 */
	public static void setEditMode(EditText text, boolean edit) {
		if (text == null) {
			return;
		}
		text.setEnabled(edit);

		ViewUtils.setBackground(text, ViewUtils.getEditTextDrawable(text.getContext(), edit));
	}

	public static Drawable getEditTextDrawable(Context context, boolean isEnabled) {
		return isEnabled ? ThemeUtils.editTextBackground(context) : null;
	}

	/**
	 * Null, zero-length and whitespace-only text all count as empty; the length check avoids
	 * building a string when it is zero.
	 */
	public static boolean isTextEmpty(TextView view) {
		return view == null || view.length() == 0 || view.getText().toString().trim().isEmpty();
	}

	public static @ColorInt
	int getColor(@NonNull Context context, @ColorRes int res) {
		return ContextCompat.getColor(context, res);
	}

	/**
	 * Fades initialView out over 250 ms, then fades nextView in over 250 ms, and runs endAction
	 * after the second fade. Any view Animation still running on initialView is cancelled and
	 * reset first so it does not overlap the fade.
	 */
	public static void switchViewsVisibility(View initialView, View nextView, Runnable endAction) {
		if (initialView.getAnimation() != null && !initialView.getAnimation().hasEnded()) {
			initialView.getAnimation().cancel();
            initialView.getAnimation().reset();
		}
		hideView(initialView, DURATION_LONG / 2, v ->
                ViewUtils.showView(v, DURATION_LONG / 2, endAction), nextView);
	}

	public static void showView(View view, Runnable action) {
        showView(view, DURATION_LONG, action);
    }

    /**
     * The view becomes VISIBLE when the fade starts and alpha animates from its current value to
     * 1, so a view left at alpha 0 by hideView fades in from transparent. A null action is
     * allowed.
     */
    public static void showView(View view, long duration, Runnable action) {
        if(view.getAnimation() != null && !view.getAnimation().hasEnded()) {
            view.getAnimation().cancel();
        }
        ViewCompat.animate(view)
                .alpha(1f).setInterpolator(new DecelerateInterpolator())
                .setDuration(duration)
                .withStartAction(() -> {
		            view.setVisibility(View.VISIBLE);
	            })
                .withEndAction(() -> {
                    if (action != null) action.run();
                })
                .start();
    }

    /**
     * next receives nextView only when both are non-null; with either one null the view is just
     * hidden.
     */
    public static void hideView(View view, Consumer<? super View> next, View nextView) {
		hideView(view, DURATION_LONG, next, nextView);
    }

	/**
	 * Hiding ends in GONE, so the view also gives up its layout space.
	 */
	private static void hideView(View view, long duration, Consumer<? super View> next, View nextView) {
		if(view.getAnimation() != null && !view.getAnimation().hasEnded()) {
			view.getAnimation().cancel();
		}
		// A view already at alpha 0 skips the animation: it goes GONE and next runs at once,
		// before this method returns, rather than from an animation callback.
		if(view.getAlpha() == 0) {
			view.setVisibility(View.GONE);
			if (next != null && nextView != null) next.accept(nextView);
			return;
		}
		ViewCompat.animate(view)
				.alpha(0).setInterpolator(new AccelerateInterpolator())
				.setDuration(duration)
				.withEndAction(() -> {
					view.setVisibility(View.GONE);
					if (nextView != null && next != null) {
						next.accept(nextView);
					}
				})
				.start();
	}
}
