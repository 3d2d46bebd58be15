/*
 * Hands a MessagePackage to the socket service by broadcasting an Intent with action
 * Config.PackageName + "SERVICE_RECEIVER", carrying the ToBytes output under the bundle key
 * "MessagePackgaeByte", which the receiver must read with that exact spelling.
 */
package jalsanor.hamastars.ebook.socket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jalsanor.hamastars.ebook.Loader.Config;

public class MessagePackageController {
	
	
	// Socket 送出訊息
	public static void sendMessageToServer(Context baseActivity,MessagePackage messagePackage)
	{
			    Intent intent = new Intent(Config.PackageName + "SERVICE_RECEIVER");
			    Bundle bundle=new Bundle();
			     
			    byte[] messagePackageByte = messagePackage.ToBytes();
			    bundle.putByteArray("MessagePackgaeByte", messagePackageByte);
			    
			    intent.putExtras(bundle);
			    
			    baseActivity.sendBroadcast(intent);
	}
	
	// Socket 送出訊息 ( 帶 Extra 標記 )
		public static void sendMessageToServerSpecialCase(Context baseActivity,MessagePackage messagePackage)
		{
					Intent intent = new Intent(Config.PackageName + "SERVICE_RECEIVER");
				    Bundle bundle=new Bundle();
				     
				    byte[] messagePackageByte = messagePackage.ToBytes();
				    bundle.putByteArray("MessagePackgaeByte", messagePackageByte);
				    // The only difference from sendMessageToServer is this boolean "Extra" set to
				    // true, letting a receiver tell the two sends apart.
				    boolean udp = true;
				    bundle.putBoolean("Extra", udp);

				    intent.putExtras(bundle);
				    
				    baseActivity.sendBroadcast(intent);
		}
}
