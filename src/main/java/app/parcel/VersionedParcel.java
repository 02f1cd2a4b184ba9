/*
 * Base for field-tagged parcel serialization: a writer emits a field header through
 * writeFieldHeader and then the value, and a reader checks isFieldSet and returns the supplied
 * default when the field is absent. The concrete read and write methods cast this to ParcelImpl
 * and use its parcel, so they work only on that subclass.
 */
package app.parcel;

import android.os.Parcelable;

public abstract class VersionedParcel {
	// Loads the generated "<SimpleName>Parcelizer" class from the same package without initializing it
	public static Class getParcelizerClass(Class cls) throws ClassNotFoundException {
		return Class.forName(String.format("%s.%sParcelizer", cls.getPackage().getName(), cls.getSimpleName()), false,
				cls.getClassLoader());
	}

	public abstract VersionedParcel createCopy();

	public abstract void flush();

	public int readInt(int defaultValue, int fieldId) {
		return !isFieldSet(fieldId) ? defaultValue : ((ParcelImpl) this).parcel.readInt();
	}

	public abstract boolean isFieldSet(int fieldId);

	public Parcelable readParcelable(Parcelable defaultValue, int fieldId) {
		if (!isFieldSet(fieldId)) {
			return defaultValue;
		}
		ParcelImpl parcelImpl = (ParcelImpl) this;
		return parcelImpl.parcel.readParcelable(parcelImpl.getClass().getClassLoader());
	}

	public abstract String getTagName();

	public void setSerializationFlags(boolean primaryFlag, boolean secondaryFlag) {}

	public void writeInt(int value, int fieldId) {
		// The header goes first, so a reader's isFieldSet finds the field.
		writeFieldHeader(fieldId);
		((ParcelImpl) this).parcel.writeInt(value);
	}

	public abstract void writeFieldHeader(int fieldId);
}
