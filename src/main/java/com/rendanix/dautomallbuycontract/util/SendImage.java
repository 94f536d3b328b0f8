/*
 * Uploads a locally stored image over FTP into a per-contract folder, optionally shrinking it in
 * place first. Both SendData overloads end in GetFtpFile, which connects, enters
 * image_product_contract, creates and enters a folder named by the contract code, then uploads
 * while passing byte counts to the Inf_ImageSendProgress given to the constructor. The result is a
 * string flag: "0" when the transfer listener reports completion, "-1" on failure, abort or most
 * exceptions. compressBitmap decodes the file at a reduced sample size, and createThumbnail
 * rescales it to 720 pixels wide and writes it back as JPEG.
 */
package com.rendanix.dautomallbuycontract.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.rendanix.dautomallbuycontract.inf.Inf_ImageSendProgress;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SendImage {
	
	Context context=null;
	
	boolean isSendYN=false;
	
	/**
	 * Written by the upload listener callbacks and catch blocks in GetFtpFile and returned from
	 * it; it starts as "-1" and is held on the instance, not reset per call.
	 */
	private String sSuccessFlag = "-1";
	Inf_ImageSendProgress inf_imageSendProgress ;
	public SendImage(Inf_ImageSendProgress inf_imageSendProgress){
		 this.inf_imageSendProgress = inf_imageSendProgress;
	}
	
	/**
	 * 이미지 보낼때 사용하는 객체
	 * @param strFilePath	파일경로
	 * @param sFileName		파일 이름
 	 * @param sCarProductCode         계약번호
	 */
	public String SendData(String strFilePath,String sFileName,String sCarProductCode){
		
		Log.i("sendData_Tog", "=============================SendData==================================");
		
		String sSuccFlag = GetFtpFile(strFilePath, sFileName, sCarProductCode );
		
		Log.i("setData_Log", "=============================SendData sSuccFlag==================================" + sSuccFlag);
		return sSuccFlag;
	}
	
	/**
	 * With bImageSmall true, the file is first overwritten by a half-sampled, 720-pixel-wide JPEG
	 * at quality 90; File.length() is 0 for a missing or empty file, and in that case "0" is
	 * returned without contacting the server.
	 */
	public String SendData(String strFilePath,String sFileName,String sCarProductCode, boolean bImageSmall){
		
		File file = new File(strFilePath + "/" + sFileName);
		
		String sSuccFlag = "";
		
		if(bImageSmall)
		{
			compressBitmap(file , 2, 90, strFilePath, sFileName);
			
			if(file.length() > 0)
			{
				sSuccFlag = GetFtpFile(strFilePath, sFileName, sCarProductCode );
			}
			else
			{
				sSuccFlag = "0";
			}
			
		}
		else
		{
			sSuccFlag = GetFtpFile(strFilePath, sFileName, sCarProductCode );
		}
		
		return sSuccFlag;
	}
	
	/**
	 * 비트맵을 리사이즈를 해줌.
	 * @param file	사진이 있는 파일
	 * @param inSampleSize	압축을 시킬 기준이다. 최대한 깨지지 않게 하려면 2를 하고 3 이상으로 넘어가면 이미지가 너무 깨진다.
	 * @param iQuality 	이미지 퀄러티를 조절해주는 값이다.
	 * @param strFilePath	저장하고자 하는 파일의 주소
	 * @param filename 		저장하고자 하는 파일의 이름
	 */
	public void compressBitmap(File file , int inSampleSize, int iQuality, String strFilePath, String filename){

		Log.i("test", "==================compressBitmap=======================");
		
		
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 keeps every second pixel in each direction, so a 4000x3000 photo
            // decodes as 2000x1500, a quarter of the memory.
            options.inSampleSize = inSampleSize;
            FileInputStream in = new FileInputStream(file);
            Bitmap selectedBitmap = BitmapFactory.decodeStream(in, null , options);
            // The thumbnail goes to strFilePath/filename; when these name the source file, as
            // SendData passes them, the original image is replaced.
            createThumbnail(selectedBitmap,strFilePath, filename,iQuality);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
	
	 public static void createThumbnail(Bitmap w_bitmap,String strFilePath,String filename,int iQuality) {

		 Log.i("test", "==================createThumbnail=======================");
		 	File file = new File(strFilePath);
			if(!file.exists()){
				file.mkdirs();
			}
			
			File fileCacheItem = new File(strFilePath +"/"+ filename);
		 
		    OutputStream out = null;

		    try {
		    	
		        int thumbnailWidth = 720;
		        // Keeps the aspect ratio with integer division: a 2000x1500 bitmap gives
		        // 720*1500/2000 = 540 pixels high.
		        int thumbnailHeight = thumbnailWidth * w_bitmap.getHeight() / w_bitmap.getWidth();
		        fileCacheItem.createNewFile();
		        out = new FileOutputStream(fileCacheItem);
		        w_bitmap = Bitmap.createScaledBitmap(w_bitmap, thumbnailWidth,
		        		thumbnailHeight, true);
		        w_bitmap.compress(Bitmap.CompressFormat.JPEG, iQuality, out);
		        out.flush();
		    } catch (Exception e) {
		        e.printStackTrace();
		 
		    } finally {
		        try {
		            out.close();
		            // w_bitmap now refers to the scaled result, so that is the bitmap whose pixels
		            // are released here.
		            w_bitmap.recycle();
		        } catch (Exception e) {

		            e.printStackTrace();
		 
		        }
		 
		    }
		      
		 }
	
	private String GetFtpFile(String strFilePath, String sFileName, String sCarProductCode ){
		
		Log.i("sendData_test", "=============================GetFtpFile==================================" + strFilePath + " sFileName = " + sFileName + "sCarProductCode=" + sCarProductCode);
		
		FTPClient client = new FTPClient();
		
		File file = new File(strFilePath+"/"+sFileName);
		
		String sId = "YOUR_FTP_ID";
		
		try {
			
			String sPass = "YOUR_FTP_PASSWORD";
			
			// Host and port are read from system properties, falling back to the given defaults
			// when unset.
			client.connect(System.getProperty("dautomall.ftp.host", "ftp.host.example"), Integer.getInteger("dautomall.ftp.port", 1189));
			client.login(sId, sPass);
			client.setCharset("UTF-8");
			
			client.changeDirectory("image_product_contract");
			
			// 계약번호 폴더가 이미 있으면 실패하므로 예외는 무시한다
			try{
				// A failure here is swallowed; if the folder still cannot be entered, the
				// changeDirectory below throws and the flag becomes "-1".
				client.createDirectory(sCarProductCode);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			client.changeDirectory(sCarProductCode);
			
			// upload blocks until the transfer ends, so the listener has set sSuccessFlag before
			// disconnect runs; progress is reported as (total size, bytes sent so far).
			client.upload(file ,new FTPDataTransferListener() {
				
				long iFileSendSize = 0;

				@Override
				public void started() {
				    Log.i("test", "GetFtpFile started = ");
				    
				    // Resets the running total so each transfer counts from zero.
				    iFileSendSize = 0;
				    inf_imageSendProgress.SendImageSize(file.length(), 0);
				}
				
				@Override
				public void transferred(int length) {
					Log.i("test", "GetFtpFile transferred = " + String.valueOf(length));
					iFileSendSize += length;
					inf_imageSendProgress.SendImageSize(file.length(), iFileSendSize);
				}
				
				@Override
				public void failed() {
				    Log.i("test", "GetFtpFile failed = ");
				    
					sSuccessFlag = "-1";
				}

				@Override
				public void completed() {
				    Log.i("test", "GetFtpFile completed = ");
				    inf_imageSendProgress.SendImageSize(file.length(), file.length());
				    sSuccessFlag = "0";
				}

				@Override
				public void aborted() {
					sSuccessFlag = "-1";
					Log.i("test", "GetFtpFile aborted = ");
				}
				
				
			});
			
			// Passing false closes the connection without first sending QUIT to the server.
			client.disconnect(false);
			

		} catch (IOException e) {
			sSuccessFlag = "-1";
			Log.i("test", "GetFtpFile failed =1111111111111 ");
		} catch (IllegalStateException e){
			sSuccessFlag = "-1";
			Log.i("test", "GetFtpFile failed =22222222222222 ");
		} catch (FTPIllegalReplyException e) {
			sSuccessFlag = "-1";
			Log.i("test", "GetFtpFile failed =333333333333 ");
		} catch (FTPException e) {
			e.printStackTrace();
			sSuccessFlag = "-1";
			Log.i("test", "GetFtpFile failed =44444444444444444 ");
			e.printStackTrace();
		} catch (FTPDataTransferException e) {
			sSuccessFlag = "-1";
			Log.i("test", "GetFtpFile failed =55555555555555555555555 ");
		} catch (FTPAbortedException e) {
			sSuccessFlag = "-1";
			Log.i("test", "GetFtpFile failed =6666666666666666666666 ");
		} catch (NullPointerException e) {
			sSuccessFlag = "-1";
			Log.i("test", "GetFtpFile failed =7777777777777777777777 ");
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return sSuccessFlag;
	
	}
}
