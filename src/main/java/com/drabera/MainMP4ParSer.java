/*
 * Encodes a raw PCM audio file to AAC with Android's MediaCodec and writes each frame, behind an
 * ADTS header, to a .aac file. It then muxes that file with a raw H.264 video file into an .mp4
 * through mp4parser. The static entry method stores the paths and the channel in static fields
 * that PcmToAAC and makeMP4 both read, so it must run first. PcmToAAC calls makeMP4 itself when it
 * finishes. Output names append an extension to the input paths, so "a.h264" yields "a.h264.mp4".
 */
package com.drabera;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.h264.H264TrackImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class MainMP4ParSer {
	static int video_ch;
	static String out_filename;
	static String videopath;
	static String audiopath;
	static String out_audioname;
	/**
	 * A static method that shares the class's name; it is not a constructor. It runs encoding and
	 * muxing on the calling thread, prints I/O errors instead of throwing them, and returns
	 * nothing to the caller.
	 */
	public static void MainMP4ParSer(String video_path, String audio_path, int ch) {
		videopath = video_path;
		audiopath = audio_path;
		video_ch = ch;
		out_audioname = String.format("%s.aac", audiopath);
		out_filename = String.format("%s.mp4", videopath);
		PcmToAAC();
	}
	public static void PcmToAAC() {
		File file = new File(audiopath);
		try {
			FileInputStream is = new FileInputStream(file);
			FileOutputStream outputStream = new FileOutputStream(out_audioname);
			MediaFormat mediaFormat = new MediaFormat();
			MediaCodec mediaCodec = null;
			// AAC-LC, 8000 Hz, one channel: these are the same values addADTStoPacket hard-codes
			// into every header, so changing one means changing the other.
			mediaFormat.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
			mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 8000);
			mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
			mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 131072);
			
			mediaCodec = MediaCodec.createEncoderByType("audio/mp4a-latm");
			mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			
			mediaCodec.start();
			ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
			ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			boolean done = false;
			int sentAudioBytes = 0;
			int bufferSize = 8000;;
			byte[] buffer_mem = new byte[bufferSize];
			double bufferDuration = 0;
			int b = 0;
			boolean moreInput = true;
			do {
				int inputBufferIndex = 0;
				// Feeds input until no input buffer frees up within the 1 ms timeout, or until the
				// end-of-stream buffer has been queued. After that, moreInput stays false and each
				// round only drains output.
				while (inputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER && moreInput) {
					
					inputBufferIndex = mediaCodec.dequeueInputBuffer(1000);
					
					
					
					if (inputBufferIndex >= 0) {
						ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
						inputBuffer.clear();
						// Reads at most inputBuffer.limit() bytes, and at most the 8000 that
						// buffer_mem holds.
						b = is.read(buffer_mem, 0, Math.min(inputBuffer.limit(), buffer_mem.length));
						// At end of file the codec gets an empty buffer flagged END_OF_STREAM, so
						// that it flushes its last frames and later reports the flag on output.
						if (b == -1) {
							moreInput = false;
							mediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, (long)bufferDuration, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							
						} else {
							
							sentAudioBytes += b;
							
							inputBuffer.put(buffer_mem, 0, b);
							mediaCodec.queueInputBuffer(inputBufferIndex, 0, b, (long)bufferDuration, 0);
							// The timestamp is for the next buffer, in microseconds at 8000 samples
							// per second: after 8000 bytes, 4000 * 1000000 / 8000 = 500000.
							bufferDuration = sentAudioBytes / 2 * 1000000L / 8000L;
						} 
					}
				}
				int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 1000);
				
				// Negative results such as try-again or format-changed end draining for this
				// round; the outer loop comes back for more.
				while (outputBufferIndex >= 0) {
					ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
					// each encoded frame gets a 7-byte ADTS header in front
					int packetLen = bufferInfo.size + 7;
					byte[] packet = new byte[packetLen];
					addADTStoPacket(packet, packetLen);
					outputBuffer.get(packet, 7, bufferInfo.size);
					outputBuffer.position(bufferInfo.offset);
					
					// The frame was already copied into packet, so the buffer can go back to the
					// codec before the write.
					mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
					try {
						// The codec-config buffer is no audio frame and is not written.
						if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0)
							outputStream.write(packet);
					} catch (Exception e) {
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					}
					outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 1000);
				}
				
				// The loop ends when the END_OF_STREAM bit is set, whatever other bits are set with it.
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					done = true;
				}
				
			}while (!done);
			
			
			is.close();
			outputStream.close();
			mediaCodec.stop();
			mediaCodec.release();
			
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Placed after the try block, so muxing is attempted even when encoding raised an
		// IOException.
		makeMP4();
	}
	/**
	 * Fills packet[0..6] with an ADTS header. packetLen must include those 7 bytes. Its 13-bit
	 * value is split so that the top 2 bits land in packet[3], the next 8 bits in packet[4] and
	 * the low 3 bits in the top of packet[5].
	 */
	public static void addADTStoPacket(byte[] packet, int packetLen) {
		int profile = 2;  //AAC LC
		int freqIdx = 11;  //8000 Hz
		int chanCfg = 1;  //mono
		
		//fill in ADTS data
		packet[0] = (byte) 0xFF;
		packet[1] = (byte) 0xF9;
		// ((2-1)<<6) + (11<<2) + (1>>2) = 64 + 44 + 0 = 108; the low two bits of chanCfg go into
		// packet[3].
		packet[2] = (byte) (((profile-1)<<6) + (freqIdx<<2) +(chanCfg>>2));
		packet[3] = (byte) (((chanCfg & 3)<<6) + (packetLen>>11));
		// Example for packetLen 300: packet[3] gets 300>>11 = 0 added, packet[4] = 300>>3 = 37,
		// and packet[5] = (4<<5) + 0x1F = 159.
		packet[4] = (byte) ((packetLen&0x7FF) >> 3);
		packet[5] = (byte) (((packetLen&7)<<5) + 0x1F);
		packet[6] = (byte) 0xFC;
	}
	public static void makeMP4() {
		Movie movie = null;
		try {
			Track video;
			Track audio;
			// A channel of 0 gives timescale 30 with one tick per frame (30 fps); any other
			// channel gives 25 fps.
			if (video_ch == 0) {
				video = new H264TrackImpl(new FileDataSourceImpl(videopath), "eng", 30, 1);
			} else {
				video = new H264TrackImpl(new FileDataSourceImpl(videopath), "eng", 25, 1);
			}
			// Reads the .aac file that PcmToAAC just wrote, using its ADTS frames.
			audio = new AACTrackImpl(new FileDataSourceImpl(out_audioname));
			movie = new Movie();
		    movie.addTrack(video);
		    movie.addTrack(audio);
		    
		    // The whole movie is built in memory before writing; the file is closed even if the
		    // write fails.
		    Container out = new DefaultMp4Builder().build(movie);
		    try (FileOutputStream fos = new FileOutputStream(new File(out_filename));
		    		FileChannel fc = fos.getChannel()) {
		    	out.writeContainer(fc);
		    }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}
}
