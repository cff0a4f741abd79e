package teldavel.android.application.polkadotsflowfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Native graphics make compress and decode work on real pixels, so the thumbnail and image sizes
 * asserted below are real.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplatesTest {
	private static final String PREFIX = "saved_pref_data_";
	/**
	 * Every activity started here, so tearDown can take each one through pause, stop and destroy.
	 */
	private final ArrayList<ActivityController<?>> mControllers = new ArrayList<ActivityController<?>>();
	private SharedPreferences mPrefs;
	private File mDir;

	@Before
	public void setUp() {
		// The same preferences file the app reads and writes, through Const.SHARED_PREFS_NAME.
		mPrefs = RuntimeEnvironment.getApplication().getSharedPreferences(Const.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		// Thumbnails and picked images are looked for in this folder. It must exist before the
		// streams below open files in it.
		mDir = new File(Environment.getExternalStorageDirectory(), "PolkaDotsFlowClockFree");
		mDir.mkdirs();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> controller : mControllers) {
			controller.pause().stop().destroy();
		}
	}

	private <T extends Activity> T start(Class<T> type) {
		// setup() runs create through resume, and idle() then runs what those steps posted to the
		// main looper.
		ActivityController<T> controller = Robolectric.buildActivity(type).setup();
		mControllers.add(controller);
		idle();
		return controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private File thumbnail(String name) {
		// A thumbnail is named after its preference key plus .jpg, so a rename or delete has to
		// handle both together.
		return new File(mDir, PREFIX + name + ".jpg");
	}

	/** A saved template with its 240x428 thumbnail. */
	private void saveTemplate(String name, String data) throws Exception {
		mPrefs.edit().putString(PREFIX + name, data).commit();
		// 240 wide. The list row shows it 60 wide, a quarter of that, while the file itself must
		// stay 240.
		Bitmap bitmap = Bitmap.createBitmap(240, 428, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.MAGENTA);
		try (FileOutputStream out = new FileOutputStream(thumbnail(name))) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static ListView list(SaveTemplates templates) {
		return Views.all(templates.getWindow().getDecorView(), ListView.class).get(0);
	}

	private static String rowText(ListView list, int position) {
		return ((TextView)list.getAdapter().getView(position, null, list).findViewById(R.id.item_text1)).getText().toString();
	}

	private static BitmapDrawable rowImage(ListView list, int position) {
		return (BitmapDrawable)((ImageView)list.getAdapter().getView(position, null, list)
				.findViewById(R.id.item_image1)).getDrawable();
	}

	/** Long-presses a row and picks a context menu item, as the list does. */
	private static AlertDialog choose(SaveTemplates templates, ListView list, final int position, int item) {
		// The position goes through both the long click and the menu info, so the test holds
		// whichever of the two SaveTemplates reads.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		// The item id picks the action: 0 apply, 1 rename, 2 delete, matching the menu order
		// checked in the first test.
		templates.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		});
		idle();
		// The dialog the chosen action opened.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void listShowsSaveRowThenSortedTemplatesAndTapAsksForFullVersion() throws Exception {
		saveTemplate("zeta", "key_showdate,true,Boolean\t");
		saveTemplate("alpha", "key_showdate,true,Boolean\t");
		SaveTemplates templates = start(SaveTemplates.class);
		ListView list = list(templates);

		// Row 0 is always the save row. Templates follow sorted by name, not in the order they
		// were saved.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Save current design", rowText(list, 0));
		assertEquals("alpha", rowText(list, 1));
		assertEquals("zeta", rowText(list, 2));
		assertEquals(60, rowImage(list, 1).getBitmap().getWidth());

		ContextMenuBuilder menu = new ContextMenuBuilder(templates);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		templates.onCreateContextMenu(menu, list, null);
		// Four items, though only the first three titles are checked here.
		assertEquals(4, menu.size());
		assertEquals("Apply", menu.getItem(0).getTitle().toString());
		assertEquals("Rename", menu.getItem(1).getTitle().toString());
		assertEquals("Delete", menu.getItem(2).getTitle().toString());

		// A tap on a template offers the full version instead of applying it.
		list.performItemClick(null, 1, 1);
		idle();
		assertEquals("Full version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// With activity checks on, an intent that nothing resolves fails to start, so the app's
		// not-found toast is what shows.
		shadowOf(templates.getApplication()).checkActivities(true);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("アクティビティが見つかりませんでした。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void applyWritesTheTemplatesTypedValues() throws Exception {
		// Entries are key,value,Type joined by tabs. -65536 is 0xFFFF0000, which is Color.RED.
		// my_key, a null type and a four-field entry must all be left out.
		saveTemplate("apply", "key_showdate,false,Boolean\tkey_clock_format,0,String\t"
				+ "key_background_wallclock_posx,100.5,Float\tkey_digitalclock_color1,-65536,Int\t"
				+ "my_key,1,String\tkey_unknown,1,null\tkey_text,a,b,String\t");
		SaveTemplates templates = start(SaveTemplates.class);
		ListView list = list(templates);

		press(choose(templates, list, 1, 0), DialogInterface.BUTTON_POSITIVE);
		assertFalse(mPrefs.getBoolean("key_showdate", true));
		assertEquals("0", mPrefs.getString("key_clock_format", ""));
		assertEquals(100.5f, mPrefs.getFloat("key_background_wallclock_posx", 0), 0.001);
		assertEquals(Color.RED, mPrefs.getInt("key_digitalclock_color1", 0));
		assertFalse(mPrefs.contains("my_key"));
		assertFalse(mPrefs.contains("key_unknown"));
		assertFalse(mPrefs.contains("key_text"));
	}

	@Test
	public void renameMovesTemplateAndFullThumbnailAndRefusesANameGivenInThisVisit() throws Exception {
		saveTemplate("old", "key_showdate,false,Boolean\t");
		saveTemplate("taken", "key_showdate,true,Boolean\t");
		SaveTemplates templates = start(SaveTemplates.class);
		ListView list = list(templates);

		// Row 1 is renamed. The new name then sorts into row 1, and taken moves to row 2.
		AlertDialog rename = choose(templates, list, 1, 1);
		findEdit(rename).setText("fresh");
		press(rename, DialogInterface.BUTTON_POSITIVE);
		assertEquals("key_showdate,false,Boolean\t", mPrefs.getString(PREFIX + "fresh", ""));
		assertFalse(mPrefs.contains(PREFIX + "old"));
		assertTrue(thumbnail("fresh").exists());
		assertFalse(thumbnail("old").exists());
		// The moved file keeps the full 240-wide thumbnail, not the 60-wide row image.
		assertEquals(240, BitmapFactory.decodeStream(new FileInputStream(thumbnail("fresh"))).getWidth());
		assertEquals("fresh", rowText(list, 1));

		// Renaming taken to the name just given must be refused and leave both templates as they
		// were.
		AlertDialog refuse = choose(templates, list, 2, 1);
		findEdit(refuse).setText("fresh");
		press(refuse, DialogInterface.BUTTON_POSITIVE);
		assertEquals("A template with this name already exists.", ShadowToast.getTextOfLatestToast());
		assertEquals("key_showdate,false,Boolean\t", mPrefs.getString(PREFIX + "fresh", ""));
		assertEquals("key_showdate,true,Boolean\t", mPrefs.getString(PREFIX + "taken", ""));
	}

	private static EditText findEdit(AlertDialog dialog) {
		return Views.all(dialog.getWindow().getDecorView(), EditText.class).get(0);
	}

	@Test
	public void deleteRemovesEntryRowAndFile() throws Exception {
		saveTemplate("gone", "key_showdate,false,Boolean\t");
		SaveTemplates templates = start(SaveTemplates.class);
		ListView list = list(templates);

		// Only the save row remains.
		press(choose(templates, list, 1, 2), DialogInterface.BUTTON_POSITIVE);
		assertFalse(mPrefs.contains(PREFIX + "gone"));
		assertFalse(thumbnail("gone").exists());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void saveDialogStoresTheDesignAndMainWritesItsThumbnail() throws Exception {
		// With design1 already saved, the suggested name is design2. The design1 entry must not be
		// copied into the new design's data.
		mPrefs.edit().putBoolean("key_showdate", false).putString("key_clock_format", "0")
				.putString(PREFIX + "design1", "key_showdate,true,Boolean\t").commit();
		Main main = start(Main.class);
		// Main has to be running, since the thumbnail for the saved design is written by Main.
		SurfaceFrames.start(main);
		SaveTemplates templates = start(SaveTemplates.class);

		templates.saveDialog();
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("design2", findEdit(save).getText().toString());
		press(save, DialogInterface.BUTTON_POSITIVE);

		String data = mPrefs.getString(PREFIX + "design2", "");
		assertTrue(data, Arrays.asList(data.split("\t")).containsAll(
				Arrays.asList("key_showdate,false,Boolean", "key_clock_format,0,String")));
		assertFalse(data, data.contains(PREFIX));
		// Saving names the thumbnail with the full preference key. Main turns that key into the
		// jpg in mDir.
		assertEquals(PREFIX + "design2", mPrefs.getString("key_save_thumbnail_name", ""));
		assertTrue(thumbnail("design2").exists());
		assertEquals("design2", rowText(list(templates), 1));
	}

	@Test
	public void thumbnailTimeMakesMainWriteTheCurrentFrame() throws Exception {
		Main main = start(Main.class);
		SurfaceFrames.start(main);
		File file = new File(mDir, "frame.jpg");
		// The file is deleted first, so the decode below proves a fresh write.
		file.delete();
		mPrefs.edit().putString("key_save_thumbnail_name", "frame")
				.putString("key_save_thumbnail_time", "" + System.currentTimeMillis()).commit();
		idle();
		Bitmap written = BitmapFactory.decodeStream(new FileInputStream(file));
		assertEquals(240, written.getWidth());
		assertEquals(430, written.getHeight());
	}

	@Test
	public void pluginTemplatesAreAppliedSkippingBadEntries() {
		PackageInfo plugin = new PackageInfo();
		// An installed package with this name counts as the plugin, so its activity is asked for
		// templates.
		plugin.packageName = "teldavel.android.plugin.flarelivewallpapergallery";
		plugin.applicationInfo = new android.content.pm.ApplicationInfo();
		plugin.applicationInfo.packageName = plugin.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(plugin);
		CustomTemplates custom = start(CustomTemplates.class);

		Intent asked = shadowOf(custom).getNextStartedActivity();
		assertEquals("teldavel.android.plugin.flarelivewallpapergallery.MainActivity", asked.getComponent().getClassName());
		Intent reply = new Intent();
		// The good entries come first, then the bad ones: an Int that does not parse, an empty
		// key, two fields and a null. The unparsable Int and the two-field entry must be left out,
		// and the activity must still finish.
		reply.putStringArrayListExtra("prefs", new ArrayList<String>(Arrays.asList(
				"key_showdate,false,Boolean", "key_circlesizelist,30,String", "key_radius,1.5,Float",
				"key_digitalclock_color1,red,Int", ",1,String", "key_short,1", null)));
		shadowOf(custom).receiveResult(asked, Activity.RESULT_OK, reply);

		assertFalse(mPrefs.getBoolean("key_showdate", true));
		assertEquals("30", mPrefs.getString("key_circlesizelist", ""));
		assertEquals(1.5f, mPrefs.getFloat("key_radius", 0), 0.001);
		assertFalse(mPrefs.contains("key_digitalclock_color1"));
		assertFalse(mPrefs.contains("key_short"));
		assertTrue(custom.isFinishing());
	}

	@Test
	public void withoutThePluginTheStoreIsOfferedAndCancelCloses() {
		CustomTemplates custom = start(CustomTemplates.class);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Gallery plugin", shadowOf(offer).getTitle().toString());
		press(offer, DialogInterface.BUTTON_POSITIVE);
		// With no plugin, the store search for it is opened.
		assertEquals("market://search?q=pname:teldavel.android.plugin.flarelivewallpapergallery",
				shadowOf(custom).getNextStartedActivity().getDataString());

		CustomTemplates cancelled = start(CustomTemplates.class);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(cancelled.isFinishing());

		// A third start, with activity checks on. The market intent resolves to nothing, so the
		// not-found toast shows.
		shadowOf(start(CustomTemplates.class).getApplication()).checkActivities(true);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("アクティビティが見つかりませんでした。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void galleryStoresTheCroppedImageThatStyleFourDraws() throws Exception {
		Main main = start(Main.class);
		SurfaceFrames frames = SurfaceFrames.start(main);
		GalleryActivity gallery = start(GalleryActivity.class);
		Intent pick = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/picked.jpg")));
		Intent crop = shadowOf(gallery).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(1440, crop.getIntExtra("outputX", 0));

		File image = new File(mDir, "picked.png");
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(image)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Intent(String) sets the action, and that action string is what gets stored as the image.
		shadowOf(gallery).receiveResult(crop, Activity.RESULT_OK, new Intent("file://" + image.getPath()));
		assertEquals("file://" + image.getPath(), mPrefs.getString("key_background_image", ""));
		assertTrue(gallery.isFinishing());

		frames.hold(main.mView.mLivePaint);
		// Background type 4 draws the stored image at its own 300x200 size.
		mPrefs.edit().putString("key_background_type", "4").commit();
		idle();
		main.mView.mLivePaint.resumePainting();
		assertEquals("bitmap:300x200@-720", frames.next("bitmap").get(0));

		Bitmap info = BitmapFactory.decodeResource(main.getResources(), R.drawable.selectimageinfo);
		frames.hold(main.mView.mLivePaint);
		// A missing file, and below it an undecodable one, both fall back to the selectimageinfo
		// drawable.
		mPrefs.edit().putString("key_background_image", "file:///missing.jpg").putString("key_backcolorslist", "1").commit();
		idle();
		main.mView.mLivePaint.resumePainting();
		assertEquals("bitmap:" + info.getWidth() + "x" + info.getHeight() + "@-720", frames.next("bitmap").get(0));

		File broken = new File(mDir, "broken.png");
		try (FileOutputStream out = new FileOutputStream(broken)) {
			out.write("not an image".getBytes());
		}
		frames.hold(main.mView.mLivePaint);
		mPrefs.edit().putString("key_background_image", "file://" + broken.getPath()).putString("key_backcolorslist", "2").commit();
		idle();
		main.mView.mLivePaint.resumePainting();
		assertEquals("bitmap:" + info.getWidth() + "x" + info.getHeight() + "@-720", frames.next("bitmap").get(0));

		GalleryActivity again = start(GalleryActivity.class);
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/picked.jpg")));
		crop = shadowOf(again).getNextStartedActivity();
		// An empty crop result makes the app store the crop request's own output extra instead.
		shadowOf(again).receiveResult(crop, Activity.RESULT_OK, new Intent());
		assertEquals(crop.getParcelableExtra("output").toString(), mPrefs.getString("key_background_image", ""));
	}
}
