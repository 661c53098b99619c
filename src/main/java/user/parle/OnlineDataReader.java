/*
 * Loads the OnlineData object stored as Vill_Parle.dll in Android/data/data/vibrant on external
 * storage, the file OnlineDataWriter produces, and keeps it in the onlineData field. writeLicense
 * then serializes that same field to InfoCareTab_License.ictp in the same folder. So writeLicense
 * writes the last object readData loaded, or null if none has been loaded yet.
 */
package user.parle;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class OnlineDataReader {
	
	private OnlineData onlineData;
	
	public OnlineData readData()
	{
		FileInputStream fileIn = null;
		ObjectInputStream in = null;

		try
		{
			File root = Environment.getExternalStorageDirectory();
			File file = new File(root, "Android/data/data/vibrant/Vill_Parle.dll");
			File parent = new File(root, "Android/data/data/vibrant");
			
			if (!parent.exists()) {
				parent.mkdirs();
			}

			// A missing file is not an error: readData then returns the field as it already stood,
			// which is null on a first call.
			if(file.exists())
			{
				fileIn = new FileInputStream(file);
				in = new ObjectInputStream(fileIn) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
						// Only OnlineData, ArrayList and String may appear in the stream; any
						// other class name throws InvalidClassException, which the catch below
						// turns into a null result.
						String name = desc.getName();
						if (!OnlineData.class.getName().equals(name)
								&& !java.util.ArrayList.class.getName().equals(name)
								&& !String.class.getName().equals(name)) {
							throw new InvalidClassException(name, "Unexpected class in data file");
						}
						return super.resolveClass(desc);
					}
				};
				onlineData = (OnlineData) in.readObject();
			}

		}
		catch(Exception e) {
			// Any failure, including a disallowed class or a corrupt stream, is logged and returns
			// null.
			Log.e("Exception", String.valueOf(e.getMessage()));
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
					fileIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return onlineData;
	}
	
	
	public String writeLicense()
	{
		// The result is "TRUE" on success, otherwise the exception's message, which may itself be
		// null.
		String Written = "FALSE";
		FileOutputStream fileOut = null;
		ObjectOutputStream out = null;

		try
		{
			File root = Environment.getExternalStorageDirectory();
			File file = new File(root, "Android/data/data/vibrant/InfoCareTab_License.ictp");
			File parent = new File(root, "Android/data/data/vibrant");
			if (!parent.exists()) {
				parent.mkdirs();
			}

			file.createNewFile();
			file.setReadOnly();

			fileOut = new FileOutputStream(file);
			out = new ObjectOutputStream(fileOut);

			out.writeObject(onlineData);

			Written = "TRUE";
		}catch(Exception e) {
			Log.e("Exception", String.valueOf(e.getMessage())); 
			Written = e.getMessage();
		} finally {
			if (out != null) {
				try {
					out.close();
					fileOut.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return Written;	
	}
}
