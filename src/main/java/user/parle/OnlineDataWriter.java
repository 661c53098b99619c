/*
 * Serializes the OnlineData object given to the constructor to Vill_Parle.dll in
 * Android/data/data/vibrant on external storage, the file that OnlineDataReader.readData loads.
 * writeData creates the folder and file when needed and replaces any earlier contents. It returns
 * "TRUE" on success, or the exception's message when any step fails.
 */
package user.parle;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class OnlineDataWriter {
	
	private OnlineData onlineData;
	
	public OnlineDataWriter(OnlineData onlineData) {
		this.onlineData = onlineData;
	}
	
	public String writeData()
	{
		String Written = "FALSE";
		FileOutputStream fileOut = null;
		ObjectOutputStream out = null;

		try
		{
			File root = Environment.getExternalStorageDirectory();				
			File file = new File(root, "Android/data/data/vibrant/Vill_Parle.dll");
			File parent = new File(root, "Android/data/data/vibrant");

			if (!parent.exists()) {
				parent.mkdirs();
			}

			// The file is made writable for the write and marked read-only once written.
			file.createNewFile();
			file.setWritable(true);
			
			fileOut = new FileOutputStream(file);
			out = new ObjectOutputStream(fileOut);

			out.writeObject(onlineData);
			file.setReadOnly();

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
