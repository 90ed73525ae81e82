/*
 * Collects what a shop needs for certification: a license photo, taken with the camera or picked
 * from the gallery, plus one choice each of shop type, floor area and surrounding location. The
 * three choices share one GridView overlay. Tapping a selector loads the matching option list into
 * the shared gridItems and records it in selectType, and a grid tap then stores the chosen index
 * and copies that item's icon and label onto the selector. Photo results arrive in
 * onActivityResult, which sets photoPath and refreshes the preview. After each pick or photo,
 * updateSubmitButton enables submit once all four inputs exist, and submit shows a review dialog
 * that closes the activity.
 */
package com.beltara.jinhuobao.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.view.MenuDialog;
import com.beltara.jinhuobao.view.PromptDialog;
import com.beltara.jinhuobao.view.Refreshable;
import com.beltara.jinhuobao.view.Refreshable2;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Shop Certification
 */
public class ShopCertificationActivity extends BaseActivity {

    /**
     * Shows the chosen license photo, loaded from photoPath by refreshPhotoPreview.
     */
    private ImageView imgLicense;
    /**
     * Tap target that opens the photo menu; its background and txtCameraTips' text color change
     * once a photo is set.
     */
    private ImageView imgCamera;
    private TextView txtCameraTips;

    /**
     * Each selector pairs a clickable icon, which opens the grid, with a label; both are
     * overwritten with the picked item's icon and text.
     */
    private ImageView imgShopType;
    private TextView txtShopType;

    private ImageView imgShopArea;
    private TextView txtShopArea;

    private ImageView imgShopAddr;
    private TextView txtShopAddr;

    /**
     * Enabled or disabled only through updateSubmitButton.
     */
    private TextView txtSubmit;

    /**
     * Overlay holding the grid and its close button; a selector tap shows it, and a grid pick or
     * img_close hides it.
     */
    private View gridContainer;
    private GridView gridView;
    private ImageView imgClose;

    /**
     * A new dialog is built on every tap of its trigger, replacing the earlier reference.
     */
    private MenuDialog photoDialog;
    private PromptDialog reviewDialog;

    private Uri photoUri;
    /**
     * Path of the photo to submit; empty means none yet, which keeps submit disabled.
     */
    private String photoPath = "";
    /**
     * The file the camera was asked to write; it becomes photoPath only when a photo was taken.
     */
    private String cameraPath = "";
    /**
     * Both codes are final with constant initializers, so onActivityResult can use them as case
     * labels; they differ from the 2001 and 2002 permission codes.
     */
    private final int captureRequestCode = 201;
    private final int pickRequestCode = 202;

    //商店大小
    private int[] areaIcons = new int[] {
            R.drawable.area_50,
            R.drawable.area_50_100,
            R.drawable.area_100_200,
            R.drawable.area_200
    };
    /**
     * Paired by index with areaIcons in buildCategoryItems: four icons and four names.
     */
    private String[] areaNames = new String[]{
            "50平米以下",
            "50-100平米",
            "100-200平米",
            "200平米以上"
    };
    private ArrayList<CategoryItem> areaItems;

    //商店所在地点
    private int[] addrIcons = new int[] {
            R.drawable.addr_community,
            R.drawable.addr_school,
            R.drawable.addr_build,
            R.drawable.addr_hospital,
            R.drawable.addr_traffic
    };
    private String[] addrNames = new String[]{
            "社区周边",
            "学校周边",
            "写字楼周边",
            "医院周边",
            "交通枢纽周边"
    };
    private ArrayList<CategoryItem> addrItems;

    /**
     * The one list the adapter reads; onClick replaces its contents with one of the three option
     * lists, so a grid position equals the index in that list.
     */
    private ArrayList<CategoryItem> gridItems;

    //商店种类
    private int[] categoryIcons = new int[] {
            R.drawable.supermarket,
            R.drawable.shop,
            R.drawable.alcohol,
            R.drawable.newspaper,
            R.drawable.restaurant,
            R.drawable.internet_cafes,
            R.drawable.hotel,
            R.drawable.wholesale_retail,
            R.drawable.wholesale
    };
    private String[] categoryNames = new String[]{
            "超市", "小卖部", "烟酒店", "报亭", "餐饮", "网吧", "旅馆", "批零兼营", "批发"
    };
    private ArrayList<CategoryItem> categoryItems;
    /**
     * -1 means nothing chosen yet; otherwise each holds the position picked from its matching
     * list.
     */
    private int selectedCategoryIndex = -1;
    private int selectedAreaIndex = -1;
    private int selectedAddrIndex = -1;


    /**
     * Which option list the shared grid currently shows; the selector taps set it and the grid
     * click listener reads it.
     */
    private enum SELECT_TYPE {
        TYPE,
        AREA,
        ADDR,
    }

    private SELECT_TYPE selectType;

    private GridAdapter gridAdapter;

    /**
     * The lists are created here, before initViews fills them and hands gridItems to the adapter.
     */
    public ShopCertificationActivity() {
        areaItems = new ArrayList<>();
        addrItems = new ArrayList<>();
        gridItems = new ArrayList<>();
        categoryItems = new ArrayList<>();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_shop_certification;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_shop_certification;
    }

    /**
     * Wires the click listeners, fills the option lists and attaches the adapter;
     * buildCategoryItems must run before any selector tap copies an option list into gridItems.
     */
    @Override
    protected void initViews() {
        imgLicense = (ImageView) findViewById(R.id.img_license);

        imgCamera = (ImageView) findViewById(R.id.img_camera);
        imgCamera.setOnClickListener(this);

        imgShopType = (ImageView) findViewById(R.id.img_shop_type);
        imgShopType.setOnClickListener(this);

        imgShopArea = (ImageView) findViewById(R.id.img_shop_area);
        imgShopArea.setOnClickListener(this);

        imgShopAddr = (ImageView) findViewById(R.id.img_shop_addr);
        imgShopAddr.setOnClickListener(this);

        txtCameraTips = (TextView) findViewById(R.id.txt_camera_tips);
        txtShopType = (TextView) findViewById(R.id.txt_shop_type);
        txtShopArea = (TextView) findViewById(R.id.txt_shop_area);
        txtShopAddr = (TextView) findViewById(R.id.txt_shop_addr);

        txtSubmit = (TextView) findViewById(R.id.txt_submit);
        txtSubmit.setOnClickListener(this);

        gridContainer = findViewById(R.id.ly_grid);
        gridView = (GridView) findViewById(R.id.grid);
        imgClose = (ImageView) findViewById(R.id.img_close);
        imgClose.setOnClickListener(this);

        // Only the three option lists are filled; gridItems stays empty until a selector is
        // tapped, so the grid starts with no tiles.
        buildCategoryItems();

        gridAdapter = new GridAdapter(this, gridItems);
        gridView.setAdapter(gridAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The overlay closes on any pick, before the choice is stored.
                gridContainer.setVisibility(View.GONE);
                // position indexes straight into the list named by selectType because gridItems
                // was filled from that list in the same order; with AREA showing, position 2 picks
                // the third area item.
                switch (selectType) {
                    case TYPE:
                        selectedCategoryIndex = position;
                        CategoryItem item = categoryItems.get(position);
                        imgShopType.setImageResource(item.iconResId);
                        txtShopType.setText(item.label);
                        break;
                    case AREA:
                        selectedAreaIndex = position;
                        item = areaItems.get(position);
                        imgShopArea.setImageResource(item.iconResId);
                        txtShopArea.setText(item.label);
                        break;
                    case ADDR:
                        selectedAddrIndex = position;
                        item = addrItems.get(position);
                        imgShopAddr.setImageResource(item.iconResId);
                        txtShopAddr.setText(item.label);
                        break;
                }

                // Re-checks all four inputs after each pick.
                updateSubmitButton();
            }
        });
    }

    /**
     * Builds one CategoryItem per icon, taking the name at the same index, so each names array
     * needs at least as many entries as its icons array; here that is 9, 4 and 5 pairs.
     */
    private void buildCategoryItems() {
        CategoryItem item;

        for (int i = 0; i < categoryIcons.length; i++) {
            item = new CategoryItem();
            item.iconResId = categoryIcons[i];
            item.label = categoryNames[i];
            categoryItems.add(item);
        }

        for (int i = 0; i < areaIcons.length; i++) {
            item = new CategoryItem();
            item.iconResId = areaIcons[i];
            item.label = areaNames[i];
            areaItems.add(item);
        }

        for (int i = 0; i < addrIcons.length; i++) {
            item = new CategoryItem();
            item.iconResId = addrIcons[i];
            item.label = addrNames[i];
            addrItems.add(item);
        }
    }

    /**
     * Submit is enabled only when all three indices differ from -1 and photoPath is non-empty;
     * with type and area chosen but no location, selectedAddrIndex is still -1 and the button
     * stays disabled.
     */
    private void updateSubmitButton() {
        if (selectedCategoryIndex == -1 ||
                selectedAreaIndex == -1 ||
                selectedAddrIndex == -1 ||
                TextUtils.isEmpty(photoPath)) {
            txtSubmit.setEnabled(false);
        } else {
            txtSubmit.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.txt_submit:
                // The review dialog's refresh callback finishes the activity; its reset does
                // nothing.
                reviewDialog = new PromptDialog(this, new Refreshable() {
                    @Override
                    public void refresh() {
                        finish();
                    }

                    @Override
                    public void reset() {

                    }
                });
                reviewDialog.show();
                reviewDialog.setContent(R.drawable.hourglass, "审核中...", "继续进货");
                break;
            case R.id.img_camera:
                // refresh starts the camera path and clear starts the gallery path.
                photoDialog = new MenuDialog(this, new Refreshable2() {
                    @Override
                    public void refresh() {
                        //take Camera
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // On API 23 and up the camera is launched only from a permission
                            // grant: code 2002 returns in onCameraPermissionGranted, which
                            // requests storage with it, and onStoragePermissionGranted then calls
                            // launchCamera.
                            requestCameraPermission(2002);
                        } else {
                            launchCamera(ShopCertificationActivity.this);
                        }
                    }

                    @Override
                    public void clear() {
                        //take Photo/Album
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Code 2001 leads to the gallery pick in onStoragePermissionGranted.
                            requestStoragePermission(2001);
                        } else {
                            // Below API 23 the gallery opens at once, with no runtime request.
                            final Intent intent = new Intent(
                                    Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, pickRequestCode);
                        }
                    }
                });
                photoDialog.show();
                photoDialog.setTitle("选择照片");
                photoDialog.setIcons(R.drawable.share_to_wx_friend, R.drawable.share_to_wx_timeline);
                photoDialog.setLabels(R.string.take_Camera, R.string.take_Photo_Album);
                break;
            case R.id.img_shop_type:
                selectType = SELECT_TYPE.TYPE;
                // clear then addAll changes the contents in place, keeping the same list object
                // the adapter holds, and notifyDataSetChanged redraws it.
                gridItems.clear();
                gridItems.addAll(categoryItems);
                // Nine types in three columns make three full rows.
                gridView.setNumColumns(3);
                gridAdapter.notifyDataSetChanged();
                gridContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.img_shop_area:
                selectType = SELECT_TYPE.AREA;
                gridItems.clear();
                gridItems.addAll(areaItems);
                // Four areas in two columns make two full rows.
                gridView.setNumColumns(2);
                gridAdapter.notifyDataSetChanged();
                gridContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.img_shop_addr:
                selectType = SELECT_TYPE.ADDR;
                gridItems.clear();
                gridItems.addAll(addrItems);
                // Five locations in two columns leave a single tile on the third row.
                gridView.setNumColumns(2);
                gridAdapter.notifyDataSetChanged();
                gridContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.img_close:
                // Closing without a pick leaves the stored selection and submit state unchanged.
                gridContainer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Records the target file's path before the camera starts, so the result handler can preview
     * it. If createImageFile returns null, no EXTRA_OUTPUT is passed and cameraPath keeps its
     * previous value.
     */
    private void launchCamera(Context context) {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = AppUtils.createImageFile(context);
        if (file != null) {
            // the camera gets an address it may open, with leave to write to it
            photoUri = AppUtils.getFileUri(context, file);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            cameraPath = file.getAbsolutePath();
        }
        startActivityForResult(intent, captureRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Any result other than RESULT_CANCELED refreshes the preview from the path set in
            // launchCamera. A cancel keeps the previous photo.
            case captureRequestCode:
                //get camera photo and do something
                if (resultCode != RESULT_CANCELED) {
                    photoPath = cameraPath;
                    refreshPhotoPreview();
                }
                break;
            case pickRequestCode:
                // Only a successful pick with data is handled; a cancel leaves the previous photo
                // and submit state as they were.
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    String filePathStr = "";
                    if (!TextUtils.isEmpty(uri.getAuthority())) {
                        //查询选择图片
                        Cursor cursor = getContentResolver().query(
                                uri,
                                new String[] { MediaStore.Images.Media.DATA },
                                null,
                                null,
                                null);
                        //返回 没找到选择图片
                        if (null == cursor) {
                            Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                            // Returning here skips refreshPhotoPreview, so photoPath and the
                            // submit state stay as before.
                            return;
                        }
                        //光标移动至开头 获取图片路径
                        int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        // If the cursor has no row or lacks the column, filePathStr stays empty.
                        if (cursor.moveToFirst() && column != -1) {
                            filePathStr = cursor.getString(column);
                        }
                        cursor.close();
                    } else {
                        filePathStr = uri.getPath();
                    }

                    // An empty result still replaces photoPath, so the updateSubmitButton call
                    // inside refreshPhotoPreview then disables submit.
                    photoPath = filePathStr;
                    refreshPhotoPreview();
                }
                break;
        }
    }

    /**
     * Loads photoPath into the license preview, switches the camera tile to its photo-set colors
     * and re-checks submit; both result branches call it right after setting photoPath.
     */
    private void refreshPhotoPreview() {
        // a local file: the image server's WebP query would name a file that isn't there
        Glide.with(this).load(new File(photoPath)).asBitmap().into(imgLicense);
        // Resources.getColor with a theme argument exists only from API 23, so older versions use
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            imgCamera.setBackgroundColor(getResources().getColor(R.color.cameraBg, null));
            txtCameraTips.setTextColor(getResources().getColor(R.color.white, null));
        } else {
            imgCamera.setBackgroundColor(getResources().getColor(R.color.cameraBg));
            txtCameraTips.setTextColor(getResources().getColor(R.color.white));
        }
        updateSubmitButton();
    }

    /**
     * Handles the storage grant for both request codes: 2001 opens the gallery pick and 2002
     * launches the camera; any other code is ignored.
     */
    @Override
    protected void onStoragePermissionGranted(int requestCode) {
        switch (requestCode) {
            case 2001:
                final Intent intent = new Intent(
                        Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, pickRequestCode);
                break;
            case 2002:
                launchCamera(this);
                break;
        }
    }

    /**
     * Forwards the camera grant into a storage request with the same code, so a 2002 request
     * reaches launchCamera through onStoragePermissionGranted.
     */
    @Override
    protected void onCameraPermissionGranted(int requestCode) {
        requestStoragePermission(requestCode);
    }

    /**
     * Holds a grid cell's child views in the cell's tag, so a recycled cell skips findViewById.
     */
    class ViewHolder {
        TextView textView;
        ImageView imageView;
    }

    /**
     * Keeps the list passed in, which is the activity's gridItems itself, so the changes onClick
     * makes appear after notifyDataSetChanged.
     */
    class GridAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<CategoryItem> items;
        private LayoutInflater inflater;

        public GridAdapter(Context context, ArrayList<CategoryItem> items) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return items == null? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // Without a view to reuse, a cell is inflated and its holder stored as the tag; a
            // recycled view gives back its holder from the tag.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.grid_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.img_item);
                holder.textView = (TextView) convertView.findViewById(R.id.txt_item);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CategoryItem item = items.get(position);
            if (item == null) {
                return null;
            }
            holder.imageView.setImageResource(item.iconResId);
            holder.textView.setText(item.label);

            return convertView;
        }
    }

    /**
     * One grid option: an icon resource and a label, copied onto the matching selector when
     * picked.
     */
    class CategoryItem {
        public int iconResId;
        public String label;
    }
}
