package com.torroza.tv.dongle.dvb.sdk;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.concurrent.ConcurrentLinkedQueue;

// Receives datagrams and queues them in chunks of PKT_SIZE * PKT_COUNT bytes until the socket is closed.
final class onDongleGetIntegerData$4 extends Thread {
	private onDongleGetIntegerData owner;
	onDongleGetIntegerData$4(onDongleGetIntegerData mySelf) {
		owner = mySelf;
	}
	
	private int PKT_SIZE = 188;
	private int PKT_COUNT = 256;
	
	public final void run() {
		try  
		{
			// Replaced on every start, so chunks left in an earlier queue are not carried over.
			owner.requestNetworkDongleDisconnect = new ConcurrentLinkedQueue< byte[] >(); 						
			owner.tuneChannelIPTV.flush();						
			// Chunk size is 188 * 256 = 48128 bytes, and every queued array is exactly this long.
			byte buf[] = new byte[PKT_SIZE*PKT_COUNT];
			DatagramPacket pack = new DatagramPacket(buf, buf.length);
			byte[] tempBuff = new byte[PKT_SIZE*PKT_COUNT]; //for temporary reading data from pack					
			int bytes_read = 0; //for knowing how many bytes of from pack that has been read to tempBuff
						
			while(true)
			{						
				onDongleGetIntegerData.multicastSocket.receive(pack);
				// Completes the chunk, queues it, then carries the leftover into a fresh array.
				// For example, with 48000 buffered and 1316 received, 128 bytes finish the chunk
				// and 1188 start the next.
				if (pack.getLength()+bytes_read >= PKT_SIZE*PKT_COUNT) {
					int buffLenLeft = PKT_SIZE*PKT_COUNT-bytes_read;
					System.arraycopy(pack.getData(), 0, tempBuff, bytes_read, buffLenLeft);
					bytes_read = 0; 
					owner.requestNetworkDongleDisconnect.add(tempBuff);
					// The queued array now belongs to the consumer, and reusing it would overwrite
					// queued data.
					tempBuff = new byte[PKT_SIZE*PKT_COUNT]; //reset tempBuff
					int remainBuffLen = pack.getLength()-buffLenLeft; //remain bytes left in pack after full PKT_COUNT packets is being read to tempBuff
					if (remainBuffLen > 0) {
						System.arraycopy(pack.getData(), buffLenLeft, tempBuff, 0, remainBuffLen);
						bytes_read = remainBuffLen;
					}
				} else {
					System.arraycopy(pack.getData(), pack.getOffset(), tempBuff, bytes_read, pack.getLength());
					bytes_read += pack.getLength();
				}								
												
				// Checked only after a receive returns. A partly filled chunk is never queued on
				// exit.
				if (onDongleGetIntegerData.multicastSocket.isClosed()) {
					break; 
				}
			}
		} catch (IOException ex) {
			// An I/O error ends the thread and is logged only when both debug switches are true.
			String msgFailed = ex.toString();
			
			if (FeatureGates.sdkDebugLogEnabled) {
				if (com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
					com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(msgFailed);
				} 
			}
			
		}
	}
}
