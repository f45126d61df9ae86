/*
 * Command-line check that builds a PKCSTool verifier from a root certificate file and runs
 * p7Verify on a signature file against data read from a file or standard input. An optional dn can
 * also be given. Any exception leaves main before the success line, so "[VERIFY OK]" is printed
 * only when p7Verify returns normally.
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
public class P7Verify {
	public static void main(String args[]) throws GeneralSecurityException, IOException{
		if(args.length<2||args.length>5){
			System.out.println("Usage: \nP7Verify rootcertfile signaturefile [inputfile] [dn]\n");
			System.exit(-1);
		}
		FileInputStream rootCertStream=new FileInputStream(args[0]);
		// The root certificate goes in as the first getVerifier argument, with null for the
		// second.
		PKCSTool tool=PKCSTool.getVerifier(rootCertStream,null);
		InputStream in =System.in;
		FileInputStream signin=null;
		try {
			String signature;
			signin=new FileInputStream(args[1]);
			signature=new String(readData(signin));
			if(args.length>2)
				in=new FileInputStream(args[2]);
			byte[] data = readData(in);
			// A fourth argument, when present, is passed as the dn; otherwise null is passed.
			tool.p7Verify(signature, data, args.length>3?args[3]:null);
		} finally{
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
        // Reads 256-byte chunks until read returns 0 or -1, so the whole input is held in memory.
        while ((len = in.read(buf)) > 0) {
        	bai.write(buf, 0, len);
        }
        return bai.toByteArray();

	}
}
