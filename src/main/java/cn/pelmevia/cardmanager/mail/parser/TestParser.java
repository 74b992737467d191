/*
 * Runs each bank parser's main in a fixed order, with a Chinese bank-name header before each, so
 * all sample statements can be checked in one run.
 */
package cn.pelmevia.cardmanager.mail.parser;

public class TestParser {
	
	public static void main(String[] args) {
		System.out.println("=====农业");
		ABCBankParser.main(args);
		System.out.println("=====中国");
		BCBankParser.main(args);
		System.out.println("=====北京");
		BCCBBankParser.main(args);
		System.out.println("=====交通");
		BOCMBankParser.main(args);
		System.out.println("=====建设");
		CBCBankParser.main(args);
		System.out.println("=====中信");
		CCBBankParser.main(args);
		System.out.println("=====兴业");
		CIBBankParser.main(args);
		System.out.println("=====民生");
		CMSBBankParser.main(args);
		System.out.println("=====广发");
		GDBBankParser.main(args);
		System.out.println("=====工商");
		ICBCBankParser.main(args);
		System.out.println("=====平安");
		// Reads its sample from mail/PABCBankParser, relative to the working directory.
		PABCBankParser.main(args);
	}

}
