/*
 * Shows the user's saved design templates as a list whose first row stands for saving the current
 * design and whose other rows are templates stored in the app's shared preferences under keys
 * starting with KEY_PREFIX, each with an optional JPEG thumbnail in the PolkaDotsFlowClockFree
 * folder of external storage. onCreate fills mKeyTypeTable, creates that folder and builds the
 * list. A tap on any row opens the full-version dialog, while a long press records the row so the
 * context menu can open the apply, rename or delete dialog for it. Saving flattens non-template
 * preferences into one tab-separated string of key,value,type entries, and applying parses it
 * back. The dialogs' OK handlers keep the adapter rows, mSavedNameArray and the preference keys in
 * step.
 */
package teldavel.android.application.polkadotsflowfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.Map.Entry;

public class SaveTemplates extends Activity {

    /**
     * Layout size passed for both width and height when the list is added to the root layout in
     * createList.
     */
    private final int FP = ViewGroup.LayoutParams.FILL_PARENT;
    private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
    private ListView mListView;
    private SharedPreferences mPrefs;
    private ImageArrayAdapter mImageAdapter;
    /**
     * Index of the row last long-pressed. Position 0 is the save row, so every context-menu action
     * is gated on this being above 0. It starts at 0, so the menu has no items until a template
     * row has been long-pressed.
     */
    private int mSelectedPosition;
    private String mSelectedItem;
    private String mSaveItem;
    /**
     * Maps each known preference key to the type tag (String, Int, Boolean, Float or Long) written
     * as the third field of a saved entry; filled once by setKeyTypeTable in onCreate.
     */
    private Hashtable<String, String> mKeyTypeTable = new Hashtable<String, String>();
    AlertDialog.Builder mSaveDialogBuilder;
    /**
     * Separates the key,value,type entries inside one saved template string; the fields inside an
     * entry are separated by commas.
     */
    private final String SPLIT_STRING = "\t";
    /**
     * Prefix of both the preference key that holds a template's serialized data and its thumbnail
     * file name, so template design1 lives under saved_pref_data_design1 and
     * saved_pref_data_design1.jpg.
     */
    private final String KEY_PREFIX = "saved_pref_data_";
    /**
     * Template names without the prefix, sorted once in createList and then updated by save,
     * rename and delete; the duplicate-name checks and the default name in saveDialog both rely on
     * it.
     */
    private ArrayList<String> mSavedNameArray;
    /**
     * Each dialog copies its position and name into its own pair of fields when it is built, so
     * its OK listener, which runs later, acts on the row it was opened for even if another long
     * press changes mSelectedPosition meanwhile.
     */
    private int mRenameItemPosition;
    private String mRenameItem;
    private String mNewName;
    AlertDialog.Builder mRenameDialogBuilder;
    private int mDeleteItemPosition;
    private String mDeleteItem;
    AlertDialog.Builder mDeleteDialogBuilder;
    private int mApplyItemPosition;
    private String mApplyItem;
    AlertDialog.Builder mApplyDialogBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        System.gc();

        // The live settings and all templates share this one preferences file, which createList,
        // saveDialog and the apply, rename and delete handlers read and write.
        mPrefs = getSharedPreferences(Const.SHARED_PREFS_NAME,
                MODE_PRIVATE);

        // The table must be filled before any save, since saveDialog looks every key up in it
        // while serializing.
        setKeyTypeTable();
        // The folder must exist before thumbnails are read from or written into it; mkdir creates
        // only this last level.
        createImageDir();

        System.gc();
        setContentView( createList() );
    }

    private void createImageDir() {
        final File outDir = new File(Environment.getExternalStorageDirectory(), "PolkaDotsFlowClockFree");
        if (!outDir.exists()) outDir.mkdir();
    }

    /**
     * Builds and shows a dialog whose positive button opens a market search for the full version's
     * package and whose negative button only closes it. A device with no app for the market URI
     * gets a toast instead of a crash, because ActivityNotFoundException is caught.
     */
    private void GetFullVersion() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        //共通リソースから文字列を取得
        Resources res = getResources();
        String title = res.getString(R.string.title_dialog_get_fullversion);
        String summary = res.getString(R.string.summary_dialog_get_fullversion);
        String btnOk = res.getString(R.string.button_get_fullversion);
        String btnNg = res.getString(R.string.button_continue);
        // ダイアログの設定
        alertDialogBuilder.setTitle(title);       //タイトル
        alertDialogBuilder.setMessage(summary);  //内容
        alertDialogBuilder.setIcon(R.drawable.full_version);      // アイコン
        alertDialogBuilder.setPositiveButton(btnOk, new DialogInterface.OnClickListener() {
          // OKボタン押した時の処理
          public void onClick(DialogInterface dialog, int whichButton) {
              Uri uri = Uri.parse("market://search?q=pname:teldavel.android.application.polkadotsflow");
              Intent i = new Intent(Intent.ACTION_VIEW, uri);
              try {
                  startActivityForResult(i, 0);
              } catch (ActivityNotFoundException e) {
                  Toast.makeText(getApplicationContext(), "アクティビティが見つかりませんでした。", Toast.LENGTH_LONG).show();
              }
          }
        });
        alertDialogBuilder.setNegativeButton(btnNg, new DialogInterface.OnClickListener() {
            // CancelButton押した時の処理
            public void onClick(DialogInterface dialog, int whichButton) {
            // 何もしない
            }
        });
        // ダイアログの生成と表示
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        return;
    }

    /**
     * Builds the screen: a vertical root holding the list, whose adapter gets the save row at
     * position 0 and then one row per stored template in name order. The context menu and the
     * dialogs rely on that layout, treating position 0 as the save row and positions from 1 as
     * templates.
     */
    LinearLayout createList ()
    {
        LinearLayout layoutRoot = new LinearLayout(this);
        layoutRoot.setOrientation(LinearLayout.VERTICAL);
        mListView = new ListView(this);
        /* Create an ArrayAdapter for the list of templates */
        mImageAdapter = new ImageArrayAdapter(this);
        mListView.setAdapter(this.mImageAdapter);

        ListViewItem item1 = new ListViewItem();
        // Row 0 carries the add icon and the save title; it is the row the context-menu gate and
        // the dialogs' position checks exclude.
        item1.image = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_add);
        item1.text = (String) getResources().getText(R.string.title_save_current_design);
        mImageAdapter.add(item1);

        Map<String, ?> map  = mPrefs.getAll();
        mSavedNameArray = new ArrayList<String>();

        for (Entry<String, ?> entry : map.entrySet()) {
            // add key
            if(entry.getKey().indexOf(KEY_PREFIX)>-1){
                String name = entry.getKey().replace(KEY_PREFIX,"");
                mSavedNameArray.add(name);
            }
        }

        // Sorting gives the rows alphabetical order, as the preference map has no defined order;
        // rows added later by save or rename are not re-sorted.
        Collections.sort(mSavedNameArray);

        for(String name : mSavedNameArray ){
            ListViewItem item = new ListViewItem();

            // The loading image is set first so the row still has a picture when reading the
            // thumbnail throws IOException; the cache is checked before the file, so a decoded
            // bitmap is reused when present.
            item.image = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
            try {
                String path = Environment.getExternalStorageDirectory() + "/PolkaDotsFlowClockFree/"+KEY_PREFIX+name+".jpg";
                Bitmap bmp = ImageCache.getImage(path);
                if(bmp == null){
                    bmp = Const.getBitmap(getContentResolver(), Uri.parse("file://" + path), 4);
                    ImageCache.setImage(path, bmp);
                }
                item.image = bmp;
            } catch (IOException e) {
                System.gc();
            }
            item.text = name;
            mImageAdapter.add(item);
        }

        // A tap on any row, the save row included, only shows the full-version dialog.
        mListView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView)parent;
                ListViewItem item = (ListViewItem)listView.getItemAtPosition(position);

                GetFullVersion();

            }
        });
        // Records the pressed row before the context menu is built. Returning false lets the long
        // press go on to the context menu registered below, which reads these fields.
        mListView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView)parent;
                ListViewItem item = (ListViewItem)listView.getItemAtPosition(position);
                mSelectedPosition = position;
                mSelectedItem = item.text;

                return false;
            }
        });
        registerForContextMenu( mListView );
        layoutRoot.addView(mListView, new ViewGroup.LayoutParams(FP, FP));
        return layoutRoot;
    }

    /**
     * Adds the four actions only when the long-pressed row is a template; on the save row the menu
     * gets no items. Ids 0 to 3 are the ones onContextItemSelected switches on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, final ContextMenuInfo menuInfo) {

        if(mSelectedPosition>0){
            menu.setHeaderTitle(R.string.title_contextmenu_template);
            menu.setHeaderIcon(R.drawable.icon);
            menu.add(0, 0, 0, R.string.item_apply_template);
            menu.add(0, 1, 1, R.string.item_rename_template);
            menu.add(0, 2, 2, R.string.item_delete_template);
            menu.add(0, 3, 3, R.string.item_cancel_template);
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Routes the chosen id to the matching dialog for the recorded row. Id 3 and the save row do
     * nothing, and the item is reported as handled either way.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        if(mSelectedPosition>0){
            switch(item.getItemId()) {
            case 0:
                applyDialog( mSelectedPosition, mSelectedItem );
                break;
            case 1:
                renameDialog( mSelectedPosition, mSelectedItem );
                break;
            case 2:
                deleteDialog( mSelectedPosition, mSelectedItem );
                break;
            case 3:
                break;
            }
        }

        Const.Log("SaveTemaplates",
                    item.getItemId()+":"+item.getTitle()+" : "+item.getMenuInfo().toString());
        return true;
    }

    /**
     * ボタンを押した際のイベントハンドラ
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item is reported as handled without any action.
        return true;
    }
    /**
     * Shows a confirmation with the template's thumbnail as its icon, falling back to the loading
     * image when reading it throws IOException. On OK the template's stored string is parsed and
     * written over the live settings.
     */
    public void applyDialog( int pos, String item )
    {
        // タイトルを設定
        mApplyDialogBuilder = new AlertDialog.Builder(this);
        mApplyDialogBuilder.setTitle(R.string.title_apply_template);
        try {
            String path = Environment.getExternalStorageDirectory() + "/PolkaDotsFlowClockFree/"+KEY_PREFIX+item+".jpg";
            Bitmap bmp = ImageCache.getImage(path+"_DLG");
            if(bmp == null){
                bmp = Const.getBitmap(getContentResolver(), Uri.parse("file://" + path));
                ImageCache.setImage(path, bmp);
            }

            BitmapDrawable bmpdrawable = new BitmapDrawable(bmp);
            mApplyDialogBuilder.setIcon(bmpdrawable);
            Const.Log("SaveTemplates","path:file://" + path);
        } catch (IOException e) {
            Const.Log("SaveTemplates","error:" + e.toString());
            mApplyDialogBuilder.setIcon(R.drawable.loading);
        }

        // ダイアログの内容を設定
        mApplyDialogBuilder.setMessage(R.string.summary_apply_template);

        mApplyItemPosition = pos;
        mApplyItem = item;

        //　OK ボタンの設定
        mApplyDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // This check keeps the save row from ever being applied.
                if(mApplyItemPosition>0){
                    Editor editor = mPrefs.edit();
                    // A missing key yields an empty string, which splits into one empty entry that
                    // fails the three-field check, so nothing is written. Example: the entry
                    // key_showclock,true,Boolean splits into three fields and is written with
                    // putBoolean for key_showclock with true.
                    String[] prefs = mPrefs.getString(KEY_PREFIX+mApplyItem,"").split(SPLIT_STRING);
                    Const.Log("SaveTemplates","save ========mApplyItem === "+mApplyItem );
                    Const.Log("SaveTemplates","save =============start=============");
                    for(int i=0;i<prefs.length;i++){
                        String[] val = prefs[i].split(",");

                        Const.Log("SaveTemplates","save prefs = "+val[0] );

                        // An entry is written only when it has exactly three fields and a key that
                        // either starts with key or does not contain it. A value holding a comma
                        // splits into more fields and is skipped, and the type null, written by
                        // saveDialog for keys missing from the table, matches no branch below.
                        if((val.length==3)&&(val[0].indexOf("key")<=0)){
                            if( val[2].equals("String")) {
                                editor.putString( val[0], val[1] );
                            }else
                            if( val[2].equals("Int")) {
                                // Malformed numeric text makes the parser throw out of this
                                // handler before commit, so none of the template's entries are
                                // written.
                                editor.putInt( val[0], Integer.parseInt( val[1] ) );
                            }else
                            if( val[2].equals("Boolean")) {
                                editor.putBoolean( val[0], Boolean.parseBoolean( val[1] ) );
                            }else
                            if( val[2].equals("Float")) {
                                editor.putFloat( val[0], Float.parseFloat( val[1] ) );
                            }else
                            if( val[2].equals("Long")) {
                                editor.putLong( val[0], Long.parseLong( val[1] ) );
                            }
                        }
                    }
                    Const.Log("SaveTemplates","save ============end==============" );
                    // Keys named in the template are overwritten in one commit; live settings the
                    // template does not name are left as they are.
                    editor.commit();
                }
            }
        });
        //　NGボタンの設定
        mApplyDialogBuilder.setNegativeButton("Cancel", null);
        mApplyDialogBuilder.show();
    }

    /**
     * Offers design plus the lowest number from 1 that no template uses as the default name, then
     * on OK stores a snapshot of the current settings under the entered name unless that name is
     * already taken.
     */
    public void saveDialog()
    {
        final EditText editText = new EditText(this);
        editText.setFilters(mFilters);
        int i = 1;
        // Example: with design1 and design2 saved, i goes 1, 2, 3 and stops at design3. The loop
        // runs at most 100 times, so when design1 to design100 all exist the suggestion is
        // design101 whether or not that name is taken.
        for(int n=0;n<100;n++){
            if(!mSavedNameArray.contains("design"+i)) {
                Const.Log("SaveTemplates","design"+i+" break;");
                break;
            }
            i++;
            Const.Log("SaveTemplates","design"+i);
        }
        editText.setText("design"+i);

        // タイトルを設定
        mSaveDialogBuilder = new AlertDialog.Builder(this);
        mSaveDialogBuilder.setTitle(R.string.title_save_current_design);
        // ダイアログの内容を設定
        mSaveDialogBuilder.setMessage(R.string.summary_save_current_design);
        mSaveDialogBuilder.setView(editText);
        mSaveDialogBuilder.setIcon(R.drawable.icon);
        //　OK ボタンの設定
        mSaveDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                SpannableStringBuilder sb = (SpannableStringBuilder)editText.getText();
                mSaveItem = sb.toString();

                // Duplicates are judged against mSavedNameArray only, so an empty name is accepted
                // if no template has it yet.
                if(!mSavedNameArray.contains(mSaveItem)){
                    ListViewItem item = new ListViewItem(
                            BitmapFactory.decodeResource(getResources(), R.drawable.loading),
                            mSaveItem);
                    // The new row goes at position 1, just below the "save" row, and its name
                    // joins mSavedNameArray for the duplicate check.
                    mImageAdapter.insert(item, 1);
                    mSavedNameArray.add(mSaveItem);

                    mPrefs = getSharedPreferences(Const.SHARED_PREFS_NAME,
                    MODE_PRIVATE);

                    Map<String, ?> map  = mPrefs.getAll();
                    StringBuilder sbPrefs = new StringBuilder();
                    // Each entry becomes key,value,type plus a tab. Keys starting with the prefix
                    // are left out so a snapshot never holds other templates, and a key missing
                    // from mKeyTypeTable gets the text null as its type. Example: key_showclock
                    // set to true gives key_showclock,true,Boolean followed by a tab.
                    for (Entry<String, ?> entry : map.entrySet()) {
                        // don't add saved templates
                        if(entry.getKey().indexOf(KEY_PREFIX) != 0 ){
                            sbPrefs.append(entry.getKey()+","+entry.getValue()+","+getKeyType(entry.getKey())+SPLIT_STRING);
                        }
                    }
                    Editor edit = mPrefs.edit();

                    // The snapshot also holds the two thumbnail keys written by earlier saves;
                    // their type is null, so applyDialog skips them.
                    edit.putString(KEY_PREFIX+mSaveItem, sbPrefs.toString());
                    // store both name and time stamp of the saved theme
                    edit.putString("key_save_thumbnail_name", KEY_PREFIX+mSaveItem);
                    edit.putString("key_save_thumbnail_time", ""+System.currentTimeMillis());

                    Const.Log("SaveTemplates","save length = "+ sbPrefs.toString().length());
                    Const.Log("SaveTemplates","save TimeMills = "+ System.currentTimeMillis());

                    edit.commit();
                }else{
                    Toast.makeText(getApplicationContext(), R.string.msg_save_current_design_error, Toast.LENGTH_LONG).show();
                }

            }
        });
        //　NGボタンの設定
        mSaveDialogBuilder.setNegativeButton("Cancel", null);
        mSaveDialogBuilder.show();
    }

    /**
     * Shows a confirmation with the template's thumbnail as its icon. On OK it removes the
     * template's preference key, its adapter row, its entry in mSavedNameArray and its thumbnail
     * file.
     */
    public void deleteDialog( int pos, String item )
    {
        // タイトルを設定
        mDeleteDialogBuilder = new AlertDialog.Builder(this);
        mDeleteDialogBuilder.setTitle(R.string.title_delete_template);
        // ダイアログの内容を設定
        mDeleteDialogBuilder.setMessage(R.string.summary_delete_template);
        try {
            String path = Environment.getExternalStorageDirectory() + "/PolkaDotsFlowClockFree/"+KEY_PREFIX+item+".jpg";
            Bitmap bmp = ImageCache.getImage(path+"_DLG");
            if(bmp == null){
                bmp = Const.getBitmap(getContentResolver(), Uri.parse("file://" + path));
                ImageCache.setImage(path, bmp);
            }
            BitmapDrawable bmpdrawable = new BitmapDrawable(bmp);
            mDeleteDialogBuilder.setIcon(bmpdrawable);
        } catch (IOException e) {
            mDeleteDialogBuilder.setIcon(R.drawable.loading);
        }

        mDeleteItemPosition = pos;
        mDeleteItem = item;

        //　OK ボタンの設定
        mDeleteDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Removing by the recorded position relies on the row still sitting where it was
                // when the dialog opened.
                if(mDeleteItemPosition>0){
                    Editor edit = mPrefs.edit();
                    edit.remove(KEY_PREFIX+mDeleteItem);
                    edit.commit();
                    mImageAdapter.remove(mImageAdapter.getItem(mDeleteItemPosition));
                    mImageAdapter.notifyDataSetChanged();
                    mSavedNameArray.remove(mDeleteItem);
                    File file = new File(Environment.getExternalStorageDirectory() + "/PolkaDotsFlowClockFree/"+KEY_PREFIX+mDeleteItem+".jpg");
                    if(file.exists()) file.delete();
                }
            }
        });
        //　NGボタンの設定
        mDeleteDialogBuilder.setNegativeButton("Cancel", null);
        mDeleteDialogBuilder.show();
    }

    /**
     * Shows the thumbnail and an edit box holding the current name. On OK, if the new name is
     * unused, the stored string moves to the new key in one commit, the thumbnail is rewritten
     * under the new name with the old file deleted, and the row is replaced at the same position.
     */
    public void renameDialog( int pos, String item )
    {
        // タイトルを設定
        mRenameDialogBuilder = new AlertDialog.Builder(this);
        mRenameDialogBuilder.setTitle(R.string.title_rename_template);
        // ダイアログの内容を設定
        mRenameDialogBuilder.setMessage(R.string.summary_rename_template);
        try {
            String path = Environment.getExternalStorageDirectory() + "/PolkaDotsFlowClockFree/"+KEY_PREFIX+item+".jpg";
            Bitmap bmp = ImageCache.getImage(path+"_DLG");
            if(bmp == null){
                bmp = Const.getBitmap(getContentResolver(), Uri.parse("file://" + path));
                ImageCache.setImage(path, bmp);
            }

            BitmapDrawable bmpdrawable = new BitmapDrawable(bmp);
            mRenameDialogBuilder.setIcon(bmpdrawable);
        } catch (IOException e) {
            mRenameDialogBuilder.setIcon(R.drawable.loading);
        }

        mRenameItemPosition = pos;
        mRenameItem = item;
        final EditText editText = new EditText(this);
        editText.setFilters(mFilters);
        editText.setText(mRenameItem);
        mRenameDialogBuilder.setView(editText);
        //　OK ボタンの設定
        mRenameDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if(mRenameItemPosition>0){

                    SpannableStringBuilder sb = (SpannableStringBuilder)editText.getText();
                    mNewName = sb.toString();

                    // Keeping the same name counts as a duplicate, because the old name is still
                    // in mSavedNameArray at this point, so the error toast is shown.
                    if(!mSavedNameArray.contains(mNewName)){

                        Editor edit = mPrefs.edit();
                        // The copy is put before the old key is removed in the same editor, so
                        // both changes land together on commit.
                        String data = mPrefs.getString(KEY_PREFIX+mRenameItem,"");
                        edit.putString(KEY_PREFIX+mNewName, data);
                        edit.remove(KEY_PREFIX+mRenameItem);
                        edit.commit();
                        // The old row is removed here and a new row is inserted at the same
                        // position after the thumbnail step, so the list length and the other
                        // rows' positions stay unchanged.
                        mImageAdapter.remove(mImageAdapter.getItem(mRenameItemPosition));
                        mSavedNameArray.remove(mRenameItem);
                        mSavedNameArray.add(mNewName);

                        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
                        // The catch below swallows any exception from this block, so the
                        // preference rename above still stands and the row is re-inserted either
                        // way.
                        try {
                            String path = Environment.getExternalStorageDirectory() + "/PolkaDotsFlowClockFree/"+KEY_PREFIX+mRenameItem+".jpg";
                            // This is the old name's path and cache key; the bitmap read from it
                            // is what gets written under the new name.
                            bmp = ImageCache.getImage(path);
                            if(bmp == null){
                                bmp = Const.getBitmap(getContentResolver(), Uri.parse("file://" + path));
                                ImageCache.setImage(path, bmp);
                            }

                            // The image is written under the new name before the old file is
                            // deleted, so a failure here keeps the old thumbnail.
                            Const.addImageAsApplication(getContentResolver(), Environment.getExternalStorageDirectory() + "/PolkaDotsFlowClockFree", bmp, KEY_PREFIX+mNewName, false );

                            File file = new File(Environment.getExternalStorageDirectory() + "/PolkaDotsFlowClockFree/"+KEY_PREFIX+mRenameItem+".jpg");
                            if(file.exists()) file.delete();
                        } catch (Exception e) {
                        }

                        // The row goes back at the same position, with the loading image if the
                        // thumbnail could not be read.
                        mImageAdapter.insert(new ListViewItem(bmp, mNewName), mRenameItemPosition);
                        mImageAdapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(getApplicationContext(), R.string.msg_save_current_design_error, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        mRenameDialogBuilder.setNegativeButton("Cancel", null);
        mRenameDialogBuilder.show();
    }

    /**
     * Adapter over ListViewItem rows using the list_row layout. The base class fills item_text1
     * from each item's toString, and getView then overwrites it with the item's name and sets the
     * row image.
     */
    private class ImageArrayAdapter extends ArrayAdapter<ListViewItem> {
        public ImageArrayAdapter(Context context) {
            super(context, R.layout.list_row, R.id.item_text1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Starting from the base view keeps convertView reuse. The text super sets is replaced
            // below, since ListViewItem has no toString of its own.
            final View view = super.getView(position, convertView, parent);
            ListViewItem item = getItem(position);
            if (item != null) {
                ImageView image = (ImageView) view.findViewById(R.id.item_image1);
                TextView text = (TextView) view.findViewById(R.id.item_text1);
                // A null image or name leaves whatever the reused view already showed.
                if ((image != null) && (item.image != null)) {
                    image.setImageBitmap(item.image);
                }
                if ((text != null) && (item.text != null)) {
                    text.setText(item.text);
                }
            }
            return view;
        }
    }

    /**
     * Row model pairing a thumbnail bitmap with the template name shown beside it; its public
     * fields are read directly by the adapter and the listeners.
     */
    private class ListViewItem {
        public Bitmap image;
        public String text;

        public ListViewItem() {
            image = null;
            text = null;
        }

        public ListViewItem(Bitmap bmp, String msg) {
            image = bmp;
            text = msg;
        }

        public ListViewItem(String msg) {
            image = null;
            text = msg;
        }
    }

    //inner class
    private class AlphaNumberFilter implements InputFilter {
        /**
         * Accepts an inserted chunk only if it is made entirely of ASCII letters and digits; any
         * other chunk is dropped whole, so pasting ab-c inserts nothing. Deletions pass through,
         * because an empty source returns an empty replacement.
         */
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (!source.toString().matches("^[a-zA-Z0-9]+$")) {
                return "";
            }
            return source;
        }
    }
    /**
     * Shared by the edit boxes in saveDialog and renameDialog.
     */
    private InputFilter[] mFilters = new InputFilter[] {new AlphaNumberFilter()};

    /**
     * Lists the type of every setting a snapshot can carry; a key left out here is saved with type
     * null and so is never restored by applyDialog. The tags must match the spellings applyDialog
     * compares against, for example Int rather than Integer.
     */
    private void setKeyTypeTable()
    {
        mKeyTypeTable.put( "key_analogclock_color1" , "Int");
        mKeyTypeTable.put( "key_analogclock_color2" , "Int");
        mKeyTypeTable.put( "key_analogclock_format" , "String");
        mKeyTypeTable.put( "key_background_analogclock_radius" , "Float");
        mKeyTypeTable.put( "key_autoeffect" , "Boolean");
        mKeyTypeTable.put( "key_backcolorslist" , "String");
        mKeyTypeTable.put( "key_backcolorslist2" , "String");
        mKeyTypeTable.put( "key_background_type" , "String");
        mKeyTypeTable.put( "key_background_wallclock_size" , "Float");
        mKeyTypeTable.put( "key_clock_format" , "String");
        mKeyTypeTable.put( "key_colorlist" , "String");
        mKeyTypeTable.put( "key_customcolor_background" , "Int");
        mKeyTypeTable.put( "key_customcolor_background2" , "Int");
        mKeyTypeTable.put( "key_draw_orderlist" , "String");
        mKeyTypeTable.put( "key_effect_blinking" , "Boolean");
        mKeyTypeTable.put( "key_effecttext" , "String");
        mKeyTypeTable.put( "key_numberofdotslist" , "String");
        mKeyTypeTable.put( "key_option_effect_dot" , "Boolean");
        mKeyTypeTable.put( "key_set_rolling_on" , "Boolean");
        mKeyTypeTable.put( "key_show_option_message" , "Boolean");
        mKeyTypeTable.put( "key_showanalogclock" , "Boolean");
        mKeyTypeTable.put( "key_showclock" , "Boolean");
        mKeyTypeTable.put( "key_showdate" , "Boolean");
        mKeyTypeTable.put( "key_symbol_i_msg" , "String");
        mKeyTypeTable.put( "key_symbol_i_posx" , "Float");
        mKeyTypeTable.put( "key_symbol_i_posy" , "Float");
        mKeyTypeTable.put( "key_symbol_i_size" , "Float");
        mKeyTypeTable.put( "key_symbol_i_type" , "Int");
        mKeyTypeTable.put( "key_symbol_love_size" , "Float");
        mKeyTypeTable.put( "key_symbol_love_type" , "Int");
        mKeyTypeTable.put( "key_symbol_option_msg" , "String");
        mKeyTypeTable.put( "key_symbol_option_msg_color1" , "Int");
        mKeyTypeTable.put( "key_symbol_option_msg_color2" , "Int");
        mKeyTypeTable.put( "key_symbol_option_msg_font" , "String");
        mKeyTypeTable.put( "key_symbol_option_msg_size" , "Float");
        mKeyTypeTable.put( "key_symbol_option_msg_type" , "Int");
        mKeyTypeTable.put( "key_symbol_you_color1" , "Int");
        mKeyTypeTable.put( "key_symbol_you_color2" , "Int");
        mKeyTypeTable.put( "key_symbol_you_msg" , "String");
        mKeyTypeTable.put( "key_symbol_you_size" , "Float");
        mKeyTypeTable.put( "key_customcolor_effect" , "Int");
        mKeyTypeTable.put( "key_customcolor_effect2" , "Int");
        mKeyTypeTable.put( "key_customcolor_effect3" , "Int");
        mKeyTypeTable.put( "key_customcolor_effect4" , "Int");
        mKeyTypeTable.put( "key_date_format" , "String");
        mKeyTypeTable.put( "key_digitalclock_color1" , "Int");
        mKeyTypeTable.put( "key_digitalclock_color2" , "Int");
        mKeyTypeTable.put( "key_digitalclock_font" , "String");
        mKeyTypeTable.put( "key_directionlist" , "String");
        mKeyTypeTable.put( "key_option_effect_dot_outline" , "Boolean");
        mKeyTypeTable.put( "key_option_effect_heart" , "Boolean");
        mKeyTypeTable.put( "key_option_effect_message" , "Boolean");
        mKeyTypeTable.put( "key_option_effect_star" , "Boolean");
        mKeyTypeTable.put( "key_option_effect_twinkle" , "Boolean");
        mKeyTypeTable.put( "key_symbol_i_color1" , "Int");
        mKeyTypeTable.put( "key_symbol_i_color2" , "Int");
        mKeyTypeTable.put( "key_symbol_i_font" , "String");
        mKeyTypeTable.put( "key_symbol_love_color1" , "Int");
        mKeyTypeTable.put( "key_symbol_love_color2" , "Int");
        mKeyTypeTable.put( "key_symbol_you_font" , "String");
        mKeyTypeTable.put( "key_wallcalendar_color1" , "Int");
        mKeyTypeTable.put( "key_wallcalendar_color2" , "Int");
        mKeyTypeTable.put( "key_background_image" , "String");
        mKeyTypeTable.put( "key_background_stripe_ratio" , "String");
        mKeyTypeTable.put( "key_clock_draw_type" , "Int");
        mKeyTypeTable.put( "key_circlesizelist" , "String");
        mKeyTypeTable.put( "key_symbol_you_type" , "Int");
        mKeyTypeTable.put( "key_background_wallcalendar_posx" , "Float");
        mKeyTypeTable.put( "key_background_wallcalendar_posy" , "Float");
        mKeyTypeTable.put( "key_background_wallclock_posx" , "Float");
        mKeyTypeTable.put( "key_background_wallclock_posy" , "Float");
        mKeyTypeTable.put( "key_calendar_font" , "String");
        mKeyTypeTable.put( "key_wallcalendar_draw_type" , "Int");
        mKeyTypeTable.put( "key_background_wallcalendar_size" , "Float");
        mKeyTypeTable.put( "key_background_analogclock_posx" , "Float");
        mKeyTypeTable.put( "key_background_analogclock_posy" , "Float");
        mKeyTypeTable.put( "key_analogclock_draw_type" , "Int");
        mKeyTypeTable.put( "key_symbol_love_posy" , "Float");
        mKeyTypeTable.put( "key_symbol_love_posx" , "Float");
        mKeyTypeTable.put( "key_symbol_you_posx" , "Float");
        mKeyTypeTable.put( "key_symbol_you_posy" , "Float");
        mKeyTypeTable.put( "key_set_shadowing_on" , "Boolean");
        mKeyTypeTable.put( "key_symbol_option_msg_posy" , "Float");
        mKeyTypeTable.put( "key_symbol_option_msg_posx" , "Float");
        mKeyTypeTable.put( "key_background_stripe_width_integer" , "Int");

        mKeyTypeTable.put( "key_effect_flower_normal" , "Boolean");
        mKeyTypeTable.put( "key_effect_flower_four_petal" , "Boolean");
        mKeyTypeTable.put( "key_effect_flower_four_heart" , "Boolean");
        mKeyTypeTable.put( "key_effect_flower_sharp_heart" , "Boolean");
        mKeyTypeTable.put( "key_effect_flower_daisy" , "Boolean");
        mKeyTypeTable.put( "key_effect_message" , "Boolean");

    }

    /**
     * Returns null for a key not in the table, which saveDialog writes into the entry as the text
     * null.
     */
    private String getKeyType(String key)
    {
        return mKeyTypeTable.get(key);
    }
}
