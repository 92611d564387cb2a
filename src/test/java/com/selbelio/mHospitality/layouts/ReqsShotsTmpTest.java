package com.selbelio.mHospitality.layouts;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.selbelio.dusit.App;
import com.selbelio.dusit.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReqsShotsTmpTest {
	@Test
	public void shots() throws Exception {
		SingleService s = RequestJobsTest.open("transportation");
		App.settle();
		Thread.sleep(500);
		App.settle();
		RequestJobsTest.type(s, R.id.editText2, "Terminal 2");
		RequestJobsTest.setDate(s);
		s.getFragmentManager().executePendingTransactions();
		android.app.TimePickerDialog t = (android.app.TimePickerDialog) ((android.app.DialogFragment) s.getFragmentManager().findFragmentByTag("timePicker")).getDialog();
		t.updateTime(14, 30);
		t.onClick(t, android.content.DialogInterface.BUTTON_POSITIVE);
		t.dismiss();
		App.settle();
		shot(s, "reqs-transportation");
		SingleService a = RequestJobsTest.open("amenity");
		Thread.sleep(500);
		App.settle();
		shot(a, "reqs-amenity");
		App.server();
		RequestJobsTest.proposal("Wake-up call", "07:45", "New time proposed");
		SingleService m = RequestJobsTest.drawer(R.id.req_text);
		Thread.sleep(800);
		App.settle();
		shot(m, "reqs-myrequests");
		SingleService r = RequestJobsTest.drawer(R.id.res_text);
		Thread.sleep(800);
		App.settle();
		shot(r, "reqs-myreservations");
		SingleService l = RequestJobsTest.open("lost");
		App.settle();
		shot(l, "reqs-lost");
		SingleService f = RequestJobsTest.open("findaflight");
		App.settle();
		shot(f, "reqs-findaflight");
	}

	static void shot(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		int w = view.getWidth() > 0 ? view.getWidth() : 480, h = view.getHeight() > 0 ? view.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("/tmp/reqs-screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
