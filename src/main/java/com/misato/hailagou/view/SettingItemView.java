/*
 * A settings row: a ripple container holding a title and a subtitle TextView. The constructor
 * reads the custom attributes into fields, and init then inflates item_setting_view, applies them
 * and adds the result as a child. Each setter updates its field and the matching TextView
 * together, so every getter returns the last value applied. init must run after the attributes are
 * read, since it uses those fields.
 */
package com.misato.hailagou.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drabera.hnacommon.layout.MaterialRippleLayout;
import com.misato.hailagou.R;

public class SettingItemView extends FrameLayout{

    private int itemTitleColor;
    private int itemSubTitleColor;

    private float itemTitleSize;
    private float itemSubTitleSize;

    private String title;
    private String subTitle;

    private int itemPaddingLeft;
    private int itemPaddingRight;

    private TextView itemTitle;
    private TextView itemSubTitle;
    private MaterialRippleLayout materialItemView;

    public SettingItemView(Context context) {
        this(context,null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Colors default to Color.WHITE, sizes default to -1 to mean absent, and padding defaults
        // to 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        itemTitleColor = a.getColor(R.styleable.SettingItemView_itemTitleColor,
                                    Color.WHITE);
        itemSubTitleColor = a.getColor(R.styleable.SettingItemView_itemSubTitleColor,
                                    Color.WHITE);
        // The pixel size comes back as an int and is stored in a float. For example, 14dp on a
        // density-2.0 screen reads as 28.
        itemTitleSize = a.getDimensionPixelSize(R.styleable.SettingItemView_itemTitleSize,
                                    -1);
        itemSubTitleSize = a.getDimensionPixelSize(R.styleable.SettingItemView_itemSubTitleSize,
                                    -1);
        title = a.getString(R.styleable.SettingItemView_itemTitle);
        subTitle = a.getString(R.styleable.SettingItemView_itemSubTitle);
        itemPaddingLeft = a.getDimensionPixelSize(R.styleable.SettingItemView_itemViewPaddingLeft,0);
        itemPaddingRight = a.getDimensionPixelSize(R.styleable.SettingItemView_itemViewPaddingRight,0);
        // Recycled only after the last read, because the TypedArray cannot be used once recycled.
        a.recycle();
        init(context);
    }

    private void init(final Context context){
        // With a null root, the root layout parameters in the XML are not applied, and addView
        // gives the child the container's default parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.item_setting_view, null);
        materialItemView = view.findViewById(R.id.materialItemView);
        // Only left and right padding come from attributes. Top and bottom are forced to 0,
        // replacing any vertical padding set in the layout.
        materialItemView.setPadding(itemPaddingLeft,0,itemPaddingRight,0);
        itemTitle = view.findViewById(R.id.itemTitle);
        itemSubTitle = view.findViewById(R.id.itemSubTitle);
        // A missing itemTitle or itemSubTitle attribute yields null here.
        itemTitle.setText(title);
        itemSubTitle.setText(subTitle);
        // Color.WHITE is -1 as an int. So when the attribute is absent, or explicitly white, the
        // text keeps the layout's own color.
        if(itemTitleColor != -1){
            itemTitle.setTextColor(itemTitleColor);
        }
        if(itemSubTitleColor != -1){
            itemSubTitle.setTextColor(itemSubTitleColor);
        }
        // -1 marks an absent size. Otherwise the value is applied in pixels, matching how it was
        // read.
        if(itemTitleSize != -1){
            itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,itemTitleSize);
        }
        if(itemSubTitleSize != -1){
            itemSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,itemSubTitleSize);
        }
        // Added last, so the view joins the hierarchy already filled in.
        addView(view);
    }

    /**
     * Updates the stored text and the TextView together. A later getter call sees the same value.
     */
    public void setSubTitle(String subTitle){
        this.subTitle = subTitle;
        this.itemSubTitle.setText(this.subTitle);
    }

    public void setTitle(String title){
        this.title = title;
        this.itemTitle.setText(this.title);
    }

    public TextView getItemSubTitle() {
        return itemSubTitle;
    }

    public int getItemSubTitleColor() {
        return itemSubTitleColor;
    }

    /**
     * Applied at once, bypassing the -1 check that init uses.
     */
    public void setItemSubTitleColor(int itemSubTitleColor) {
        this.itemSubTitleColor = itemSubTitleColor;
        this.itemSubTitle.setTextColor(this.itemSubTitleColor);
    }

    public float getItemSubTitleSize() {
        return itemSubTitleSize;
    }

    /**
     * Takes pixels, not sp, because it uses COMPLEX_UNIT_PX.
     */
    public void setItemSubTitleSize(float itemSubTitleSize) {
        this.itemSubTitleSize = itemSubTitleSize;
        this.itemSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.itemSubTitleSize);
    }

    public TextView getItemTitle() {
        return itemTitle;
    }

    public int getItemTitleColor() {
        return itemTitleColor;
    }

    public void setItemTitleColor(int itemTitleColor) {
        this.itemTitleColor = itemTitleColor;
        this.itemTitle.setTextColor(this.itemTitleColor);
    }

    public float getItemTitleSize() {
        return itemTitleSize;
    }

    /**
     * Takes pixels, like setItemSubTitleSize.
     */
    public void setItemTitleSize(float itemTitleSize) {
        this.itemTitleSize = itemTitleSize;
        this.itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.itemTitleSize);
    }

    /**
     * Returns the container whose horizontal padding was set in init.
     */
    public MaterialRippleLayout getMaterialItemView() {
        return materialItemView;
    }

}
