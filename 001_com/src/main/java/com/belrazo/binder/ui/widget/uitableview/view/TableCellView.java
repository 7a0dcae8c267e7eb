package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewInternalAccessoryListener;
import items.AccessoryType;
import items.IndexPath;

/**
 * Standard row inflated from table_cell, with left image, title, two subtitles, editable subtitle,
 * accessory, right image, checkbox and switch.
 */
public class TableCellView extends BaseTableCellView
{
	protected ImageView imageView;
	/**
	 * This initializer runs after the base constructor has inflated the layout and called
	 * initViews, so the lookup succeeds but titleView is still null inside initViews. The other
	 * fields have no initializer, so the values initViews assigns survive; adding an initializer
	 * to them would overwrite those values.
	 */
	protected TextView titleView = (TextView) findViewById(R.id.title);
	protected TextView subtitleView;
	protected TextView subtitleView2;
	protected EditText editableSubtitleView;
	protected ImageView accessoryView;
	protected ImageView rightImageView;
	protected CheckBox checkBox;
	protected SwitchCompat switchView;

	public ImageView getImageView() {
        return imageView;
    }

    public ImageView getRightImageView() {
	    return rightImageView;
    }

    /**
     * A resId of 0 hides the right image; any other id shows it.
     */
    public void setRightImage(int resId) {
        if (resId == 0) {
            rightImageView.setVisibility(View.GONE);
        } else {
			rightImageView.setVisibility(View.VISIBLE);
            rightImageView.setImageResource(resId);
        }
    }

    public void setRightImage(Drawable image) {
        if (image == null) {
            rightImageView.setVisibility(View.GONE);
        } else {
			rightImageView.setVisibility(View.VISIBLE);
            rightImageView.setImageDrawable(image);
        }
    }

    /**
     * Set the image bitmap on the cell row.
	 */
	public void setRightImageBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			rightImageView.setVisibility(View.GONE);
		} else {
			rightImageView.setVisibility(View.VISIBLE);
			rightImageView.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * Set the cell row checked status
	 */
	public void setChecked(boolean checked) {
		// Always makes the checkbox visible, whatever the checked value.
		checkBox.setVisibility(View.VISIBLE);
		checkBox.setChecked(checked);
	}

    /**
     * Set the cell row switch button on status
     */
    public void setSwitchOn(boolean checked) {
        // Does nothing when the layout has no switcher view.
        if (switchView != null) {
            switchView.setVisibility(VISIBLE);
            switchView.setChecked(checked);
        }
    }

	/**
	 * Gets the checkbox view.
	 */
	public CheckBox getCheckBox() {
		return this.checkBox;
	}

	/**
	 * Gets the switch view.
     */
	public SwitchCompat getSwitchView() {
		return this.switchView;
	}

	/**
	 * Set the image resource on the cell row.
	 */
	public void setImage(final Integer resId) {
		// Null and 0 both hide the left image; resId is unboxed only after the null check.
		if (resId == null || resId == 0) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(resId);
		}
	}
	
	/**
	 * Set the image drawable on the cell row
	 */
	public void setImage(final Drawable image) {
		if (image == null) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(image);
		}
	}
	
	/**
	 * Set the image bitmap on the cell row.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * set the LayoutParams on cell row left imageView
	 */
	public void setLeftImageLayout(RelativeLayout.LayoutParams layoutParams) {
		imageView.setLayoutParams(layoutParams);
	}
	
	/**
	 * Gets the title view instance.
	 * @return TextView which represents title text label.
	 */
	public TextView getTitleView() {
		return titleView;
	}
	
	/**
	 * Gets the title of the cell row.
	 */
	public String getTitle() {
		// Goes through getTitleView so an override is honored; returns null when that yields no
		// view.
		TextView titleView = getTitleView();
		if (titleView != null) {
			return titleView.getText().toString();
		}
		return null;
	}
	
	/**
	 * Sets the title of the cell row.
	 */
	public void setTitle(String title) {
		TextView titleView = getTitleView();
		if (titleView != null) {
			titleView.setText(title);
		}
	}
	
	/**
	 * Sets the title of the cell row.
	 */
	public void setTitle(int resid) {
		TextView titleView = getTitleView();
		if (titleView != null) {
			titleView.setText(resid);
		}
	}
	
	/**
	 * Gets the subtitle view instance.
	 * @return TextView which represents subtitle text label.
	 */
	public TextView getSubtitleView() {
		return subtitleView;
	}
	
	/**
	 * Gets the subtitleView2 view instance.
	 * @return TextView which represents subtitleView2 text label.
	 */
	public TextView getSubtitleView2() {
		return subtitleView2;
	}
	
	/**
	 * Gets the subtitle of the cell row.
	 */
	public String getSubtitle() {
		return subtitleView.getText().toString();
	}
	
	/**
	 * Gets the second subtitle of the cell row.
	 */
	public String getSubtitle2() {
		return subtitleView2.getText().toString();
	}

	/**
	 * Sets the subtitle of the cell row.
	 */
	public void setSubtitle(String subtitle) {
		// Null or empty text hides the view but keeps its previous text, so getSubtitle still
		// returns that old text.
		if (TextUtils.isEmpty(subtitle)) {
			subtitleView.setVisibility(View.GONE);
		} else {
			subtitleView.setVisibility(View.VISIBLE);
			subtitleView.setText(subtitle);
		}
	}
	
	/**
	 * Sets the subtitle of the cell row.
	 */
	public void setSubtitle(int resid) {
	    // A resId of 0 hides the view and likewise keeps its previous text.
	    if (resid == 0) {
	        subtitleView.setVisibility(View.GONE);
	    } else {
	        subtitleView.setVisibility(View.VISIBLE);
	        subtitleView.setText(resid);
	    }
	}

	/**
	 * Sets the subtitleView2 of the cell row.
	 */
	public void setSubtitle2(String subtitle) {
		// Same rule as setSubtitle: empty hides the view and keeps the old text.
		if (TextUtils.isEmpty(subtitle)) {
			subtitleView2.setVisibility(View.GONE);
		} else {
			subtitleView2.setVisibility(View.VISIBLE);
			subtitleView2.setText(subtitle);
		}
	}

	/**
	 * Sets the subtitleView2 of the cell row.
	 */
	public void setSubtitle2(int resid) {
		if (resid == 0) {
			subtitleView2.setVisibility(View.GONE);
		} else {
			subtitleView2.setVisibility(View.VISIBLE);
			subtitleView2.setText(resid);
		}
	}

	/**
	 * Gets the editable subtitle view instance.
	 * @return EditText which represents subtitle text label.
	 */
	public EditText getEditableSubtitleView() {
		return editableSubtitleView;
	}
	
	/**
	 * Gets the editable subtitle of the cell row.
	 */
	public String getEditableSubtitle() {
		return editableSubtitleView.getText().toString();
	}
	
	/**
	 * Sets the editable subtitle of the cell row.
	 */
	public void setEditableSubtitle(String subtitle) {
		if (TextUtils.isEmpty(subtitle)) {
			editableSubtitleView.setVisibility(View.GONE);
		} else {
			editableSubtitleView.setVisibility(View.VISIBLE);
			// Clearing and then appending leaves the cursor after the inserted text.
			editableSubtitleView.setText("");
			editableSubtitleView.append(subtitle);
		}
	}

	/**
	 * Gets the accessory view instance.
     */
	public ImageView getAccessoryView() {
		return accessoryView;
	}

	/**
	 * Sets the accessory view with the specified accessory type.
	 * @param accessoryType The predefined accessory type.
     */
	public void setAccessory(final AccessoryType accessoryType) {
		// accessoryType must not be null; a null gets past this check and makes the switch throw
		// NullPointerException.
		if (accessoryType == AccessoryType.NONE) {
			accessoryView.setVisibility(View.GONE);
		} else {
			accessoryView.setVisibility(View.VISIBLE);
            switch (accessoryType) {
                case DISCLOSURE:
                    accessoryView.setImageResource(R.drawable.accessory_disclosure);
                    break;
                case CHECKMARK:
                    accessoryView.setImageResource(R.drawable.acessory_checkmark);
                    break;
                // Other types show the view with whatever image it already had.
                default:
                    break;
            }
		}
	}
	
	/**
	 * Sets the accessory view with the specified drawable.
	 * @param accessory The accessory drawable.
     */
	public void setAccessory(final Drawable accessory) {
		if (accessory == null) {
			accessoryView.setVisibility(View.GONE);
		} else {
			accessoryView.setVisibility(View.VISIBLE);
			accessoryView.setImageDrawable(accessory);
		}
	}
	
	/**
	 * Sets the accessory view with the specified drawable resource.
	 * @param sourceResId The accessory drawable resource id.
     */
	public void setAccessory(final int sourceResId) {
		if (sourceResId == 0) {
			accessoryView.setVisibility(View.GONE);
		} else {
			accessoryView.setVisibility(View.VISIBLE);
			accessoryView.setImageResource(sourceResId);
		}
	}

	@Override
	public void setInternalAccessoryListener(final UITableViewInternalAccessoryListener internalAccessoryListener) {
		super.setInternalAccessoryListener(internalAccessoryListener);
		// A null listener only clears the stored field; handlers attached by an earlier call stay
		// on the accessory view.
		if (internalAccessoryListener != null) {
			accessoryView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// indexPath is read when the click happens, so it reflects the latest
					// setIndexPath, not the value at registration.
					internalAccessoryListener.onCellAccessoryClick(v, indexPath);
				}
			});
			accessoryView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return internalAccessoryListener.onCellAccessoryLongClick(v, indexPath);
				}
			});	
		}
	}

	@Override
	public void setIndexPath(IndexPath indexPath) {
		super.setIndexPath(indexPath);
		// The background depends on row position, so it is rebuilt whenever the cell gets a new
		// index path, always using the shared static colors.
		updateBackground(normalColors, pressedColors);
	}
	
	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
	
		// titleView and imageView are expected in every layout; only the optional views are
		// null-checked.
		titleView.setEnabled(enable);
		imageView.setEnabled(enable);
		if (editableSubtitleView != null) {
			editableSubtitleView.setEnabled(enable);
		}
		if (checkBox != null) {
			checkBox.setEnabled(enable);
		}
		if (switchView != null) {
			switchView.setEnabled(enable);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.table_cell;
	}

	@Override
	protected void initViews() {
		imageView = (ImageView) findViewById(R.id.image);
		subtitleView = (TextView) findViewById(R.id.subtitle);
		subtitleView2 = (TextView) findViewById(R.id.subtitle2);
		accessoryView = (ImageView) findViewById(R.id.accessory);
		editableSubtitleView = (EditText) findViewById(R.id.edit);
		checkBox = (CheckBox) findViewById(R.id.checkbox);
        rightImageView = (ImageView) findViewById(R.id.right_image);
		// The switcher in table_cell must be a BrandingSwitch, or this cast throws
		// ClassCastException.
		switchView = (BrandingSwitch) findViewById(R.id.switcher);

		// Runs inside the base constructor after indexPath is assigned, so updateBackground can
		// read the row position.
		refreshBackground();
		
		// Posted so it runs after layout, when getHitRect returns real bounds. The 30 values are
		// pixels, not dp.
		post(expandTouchArea(
				this,
				accessoryView,
				30, 30, 30, 30));
	}
	
	/**expand touch area of a view so that it is easier to touch
	 * @param parentView the Parent View that contains the child view
	 * @param childView the original small view
	 * @param topPad the expand space of top
	 * @param bottomPad the expand space of bottom
	 * @param leftPad the expand space of left
	 * @param rightPad the expand space of right
	 * @return Runnable object for parentView to post later.
	 */
	protected static Runnable expandTouchArea(final View parentView, 
			final View childView, final int topPad, final int bottomPad,
			final int leftPad, final int rightPad) {
		// Negative pads are clamped to 0, so the area only grows. For example, a hit rect of
		// (100,10)-(140,50) with 30 on every side becomes (70,-20)-(170,80). getHitRect is in the
		// child's parent coordinates, so the rect matches parentView only when childView is its
		// direct child.
		return new Runnable()
		{
			@Override
			public void run()
			{
				final Rect bounds = new Rect();
				childView.getHitRect(bounds);
				bounds.top -= Math.max(0, topPad);
				bounds.bottom += Math.max(0, bottomPad);
				bounds.left -= Math.max(0, leftPad);
				bounds.right += Math.max(0, rightPad);

				final TouchDelegate touchDelegate = new TouchDelegate(bounds, childView);

				// A view holds a single touch delegate, so this replaces any earlier one.
				parentView.setTouchDelegate(touchDelegate);
			}
		};
	}

	public TableCellView(Context context, IndexPath indexPath){
		super(context, indexPath);
	}

}
