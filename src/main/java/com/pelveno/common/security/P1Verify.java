/*
 * Command-line check that builds a PKCSTool verifier from a certificate file and runs p1Verify on
 * a signature file against data read from a file or standard input. Any exception leaves main
 * before the success line, so "[VERIFY OK]" is printed only when p1Verify returns normally.
 */
package com.pelveno.common.security;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

/**
 * 验证从标准输入流或文件中读取的数据
 * 
 */
public class P1Verify {
	public static void main(String args[]) throws GeneralSecurityException, IOException{
		if(args.length<2||args.length>5){
			System.out.println("Usage: \nP7Verify rootcertfile signaturefile [inputfile] [dn]\n");
			System.exit(-1);
		}
		InputStream in =System.in;
		FileInputStream signin=null;
		// The certificate goes in as the second getVerifier argument, with null for the first.
		FileInputStream verifyCertStream=new FileInputStream(args[0]);
		PKCSTool tool=PKCSTool.getVerifier(null,verifyCertStream);
		try {
			String signature;
			signin=new FileInputStream(args[1]);
			signature=new String(readData(signin));
			if(args.length>2)
				in=new FileInputStream(args[2]);
			byte[] data = readData(in);
			tool.p1Verify(signature, data);
		} finally{
			// Standard input is left open; only a stream opened from args[2] is closed.
			if(in != null && System.in!=in)
				in.close();
			if(signin != null)
				signin.close();
		}
		System.out.println("[VERIFY OK]");
	}
	private static byte[] readData(InputStream in) throws IOException{
		ByteArrayOutputStream bai=new ByteArrayOutputStream();
		byte[] buf =new byte[256];
        int len;
        while ((len = in.read(buf)) > 0) {
        	bai.write(buf, 0, len);
        }
        return bai.toByteArray();

	}
}
