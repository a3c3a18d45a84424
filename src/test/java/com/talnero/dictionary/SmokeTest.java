package com.talnero.dictionary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("<unnamed> - 0 [0]", ((TextView)a.findViewById(R.id.lblInformation)).getText().toString());
		assertEquals("Term", ((TextView)a.findViewById(R.id.lblTerm)).getText().toString());
		System.out.println("NEXT: " + shadowOf(a).getNextStartedActivityForResult());
	}
}
