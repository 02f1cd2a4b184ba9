/*
 * Writes two int fields and a Parcelable field through ParcelImpl, rewinds, and prints them back,
 * including a field id that was never written, so its default shows.
 */
package app.parcel;

import android.graphics.Point;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Example of ParcelImpl, run under Robolectric since Parcel is Android's. Not a test:
 * mvn test -Dtest=ParcelExample
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelExample {
	@Test
	public void run() {
		ParcelImpl out = new ParcelImpl(Parcel.obtain());
		out.writeInt(7, 1);
		out.writeInt(-42, 2);
		// A header followed by a raw parcel write gives the same id-then-value layout that a typed
		// field write gives.
		out.writeFieldHeader(3);
		out.parcel.writeParcelable(new Point(3, 4), 0);

		// Reads start at the position the writes left, so the parcel must be rewound first.
		out.parcel.setDataPosition(0);
		System.out.println("field 1: " + out.readInt(0, 1));
		System.out.println("field 2: " + out.readInt(0, 2));
		// Field 5 is absent, so the default -1 prints, and field 3 can still be read next.
		System.out.println("field 5, never written: " + out.readInt(-1, 5));
		System.out.println("field 3: " + out.readParcelable(null, 3));
		out.parcel.recycle();
	}
}
