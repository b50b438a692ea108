/*
 * Shared constant table for AMF0 and AMF3 type markers, HTTP names and status codes, Ethernet
 * buffer sizes, and SWF tag and action codes. Every field of an interface is implicitly public,
 * static and final, so classes such as AmfSerializer implement the interface to use these names
 * unqualified. No code here reads or checks the values.
 */
package com.elnera.protocol;

public interface AmfConstants {

	// AMF0 constants
	static final int NUMBER = 0x00;
	/**
	 * AMF0 type markers: each is the byte written ahead of a value and decides how the bytes after
	 * it are read, e.g. AmfSerializer writes NUMBER followed by an eight-byte double, and NULL on
	 * its own.
	 */
	static final int BOOLEAN = 0x01;
	static final int STRING = 0x02;
	static final int OBJECT = 0x03;
	static final int NULL = 0x05;
	static final int UNDEFINED = 0x06;
	/**
	 * REFERENCE is followed by a two-byte index into the values already written in the same
	 * reference table; END_OF_ARRAY closes an entry list after an empty key.
	 */
	static final int REFERENCE = 0x07;
	static final int MIXED_ARRAY = 0x08;
	static final int END_OF_ARRAY = 0x09;
	static final int ARRAY = 0x0A;
	static final int DATE = 0x0B;
	static final int LONG_STRING = 0x0C;
	static final int AS_OBJECT = 0x0D;
	static final int XML_DOCUMENT = 0x0F;
	static final int CUSTOM_CLASS = 0x10;
	/**
	 * MAX_INTEGER_VALUE is 0xFFFFFFF, 268,435,455, the largest signed 29-bit integer;
	 * MIN_INTEGER_VALUE is its bitwise complement, 0xF0000000 as a 32-bit int, which is
	 * -268,435,456, so together they bound the AMF3 integer range.
	 */
	static final int MAX_INTEGER_VALUE = 0xFFFFFFF;
	static final int MIN_INTEGER_VALUE = ~MAX_INTEGER_VALUE;

    /**
     * In AMF0, marker 0x11 signals that the value after it is encoded in AMF3.
     */
    static final int AMF3_PACKET = 0x11;
    
	// AMF3 constants
	static final int AMF3_UNDEFINED = 0x00;
	/**
	 * AMF3 markers are a separate numbering from AMF0; here false and true are markers of their
	 * own, where AMF0 writes BOOLEAN followed by a byte.
	 */
	static final int AMF3_NULL = 0x01;
	static final int AMF3_FALSE = 0x02;
	static final int AMF3_TRUE = 0x03;
	static final int AMF3_INTEGER = 0x04;
	static final int AMF3_NUMBER = 0x05;
	static final int AMF3_STRING = 0x06;
	static final int AMF3_XML_DOCUMENT = 0x07;
	static final int AMF3_DATE = 0x08;
	static final int AMF3_ARRAY = 0x09;
	static final int AMF3_OBJECT = 0x0A;
	static final int AMF3_XML = 0x0B;
	static final int AMF3_BYTE_ARRAY = 0x0C;
	
    // Header names
    static final String AUTHORIZATION = "Authorization";
    /**
     * Besides header names, this group holds HTTP method tokens, Connection values, the http and
     * https scheme names and numeric status codes.
     */
    static final String PROXY_AUTHORIZATION = "Proxy-Authorization";
    static final String PROXY_AUTHENTICATE = "Proxy-Authenticate";
    static final String WWW_AUTHENTICATE = "WWW-Authenticate";
    static final String KEEP_ALIVE = "Keep-alive";
    static final String CLOSE = "Close";
    static final String PROXY_CONNECTION = "Proxy-Connection";
    static final String CONNECTION = "Connection";
    static final String CONTENT_ENCODING = "Content-Encoding";
    static final String OPTIONS = "OPTIONS";
    static final String GET = "GET";
    static final String HEAD = "HEAD";
    static final String POST = "POST";
    static final String PUT = "PUT";
    static final String DELETE = "DELETE";
    static final String TRACE = "TRACE";
    static final String CONNECT = "CONNECT";
    static final String CHUNKED = "chunked";
    static final String CONTENT_LENGTH = "Content-Length";
    static final String TRANSFER_ENCODING = "Transfer-Encoding";
    static final String CONTENT_TYPE = "Content-Type";
    static final String HOST = "Host";
    static final String USER_AGENT = "User-Agent";
    static final String HTTP = "http";
    static final String HTTPS = "https";
    static final int SC_PROXY_AUTHENTICATION_REQUIRED = 407;
    static final int SC_OK = 200;
    static final int SC_NOT_MODIFIED = 304;
    static final int SC_NO_CONTENT = 204;
    static final int SC_RESET_CONTENT = 205;
    static final int SC_CONTINUE = 100;
    static final String LOCATION = "Location";

    // Constants for Ethernet traffic
    static final int TCP_HEADERS_SIZE =	52;
    /**
     * A 1500-byte MTU minus 52 header bytes leaves a 1448-byte payload; the default buffer is 20
     * payloads, 28,960 bytes, and the minimal buffer is one payload.
     */
    static final int DEFAULT_MTU = 1500;
    static final int DEFAULT_PAYLOAD = DEFAULT_MTU - TCP_HEADERS_SIZE;
    static final int DEFAULT_BUFSIZ = 20 * DEFAULT_PAYLOAD;
    static final int MINIMAL_BUFSIZ = DEFAULT_PAYLOAD;
	
	// for parsing SWF.

	/** File format version range supported */
	static final int MinFlashVersion = 1;
	/**
	 * The accepted SWF file version range is 1 to 8 inclusive.
	 */
	static final int MaxFlashVersion = 8;

	/** SWF tag types. */
	static final int TagEnd				= 0;
	/**
	 * SWF tag type codes; TagEnd, 0, closes a tag list.
	 */
	static final int TagShowFrame			= 1;
	static final int TagDefineShape		= 2;
	static final int TagPlaceObject		= 4;
	static final int TagRemoveObject		= 5;
	static final int TagDefineBits		= 6;
	static final int TagDefineButton		= 7;
	static final int TagJPEGTables		= 8;
	static final int TagSetBackgroundColour	= 9;
	static final int TagDefineFont		= 10;
	static final int TagDefineText		= 11;
	static final int TagDoAction			= 12;
	static final int TagDefineFontInfo	= 13;
	static final int TagDefineSound		= 14;
	static final int TagStartSound		= 15;
	static final int TagDefineButtonSound	= 17;
	static final int TagSoundStreamHead	= 18;
	static final int TagSoundStreamBlock	= 19;
	static final int TagDefineBitsLossless	= 20;
	static final int TagDefineBitsJPEG2	= 21;
	static final int TagDefineShape2		= 22;
	static final int TagDefineButtonCxform	= 23;
	static final int TagProtect		= 24;
	static final int TagPlaceObject2		= 26;
	static final int TagRemoveObject2		= 28;
	static final int TagDefineShape3		= 32;
	static final int TagDefineText2		= 33;
	static final int TagDefineButton2		= 34;
	static final int TagDefineBitsJPEG3	= 35;
	static final int TagDefineBitsLossless2	= 36;
	static final int TagDefineTextArea	= 37;
	static final int TagDefineSprite		= 39;
	static final int TagNameCharacter		= 40;
	static final int TagSerialNumber		= 41;
	static final int TagDefineTextFormat	= 42;
	static final int TagFrameLabel		= 43;
	static final int TagSoundStreamHead2	= 45;
	static final int TagDefineMorphShape	= 46;
	static final int TagGeneratorFrameTag	= 47;
	static final int TagDefineFont2		= 48;
	static final int TagGeneratorCommand	= 49;
	static final int TagGeneratorCommandObject = 50;
	static final int TagCharacterSet		= 51;
	static final int TagDefineVideoStream = 60;
	static final int TagVideoFrame = 61;
	static final int TagDefineFont3 = 75;

	/**
	 * An SWF action code with the 0x80 bit set is followed by a length field, while codes below
	 * 0x80 are single bytes; ActionNone, 0, ends an action list.
	 */
	static final int ActionHasLength          = 0x80;
	static final int ActionNone	        = 0;

	/** SWF action opcodes. */
	static final int ActionGotoFrame	=0x81;
	/**
	 * Testing code & ActionHasLength tells whether a length follows, e.g. ActionGetURL gives 0x83
	 * & 0x80 = 0x80, while ActionNextFrame gives 0x04 & 0x80 = 0.
	 */
	static final int ActionGetURL		=0x83;
	static final int ActionNextFrame	=0x04;
	static final int ActionPrevFrame	=0x05;
	static final int ActionPlay		=0x06;
	static final int ActionStop		=0x07;
	static final int ActionToggleQuality	=0x08;
	static final int ActionStopSounds		=0x09;
	static final int ActionWaitForFrame	= 0x8a;
	static final int ActionSetTarget		= 0x8b;
	static final int ActionGotoLabel		= 0x8c;
	static final int ActionAdd			= 0x0a;
	static final int ActionSubtract		= 0x0b;
	static final int ActionMultiply		= 0x0c;
	static final int ActionDivide		= 0x0d;
	static final int ActionEquals		= 0x0e;
	static final int ActionLess			= 0x0f;
	static final int ActionAnd			= 0x10;
	static final int ActionOr			= 0x11;
	static final int ActionNot			= 0x12;
	static final int ActionStringEquals	= 0x13;
	static final int ActionStringLength	= 0x14;
	static final int ActionStringAdd		= 0x21;
	static final int ActionStringExtract	= 0x15;
	static final int ActionPush	= 0x96;
	static final int ActionPop			= 0x17;
	static final int ActionToInteger		= 0x18;
	static final int ActionJump			= 0x99;
	static final int ActionIf	= 0x9d;
	static final int ActionCall	= 0x9e;
	static final int ActionGetVariable	= 0x1c;
	static final int ActionSetVariable	= 0x1d;
	static final int ActionGetURL2		= 0x9a;
	static final int ActionGotoFrame2	= 0x9f;
	static final int ActionSetTarget2	= 0x20;
	static final int ActionGetProperty	= 0x22;
	static final int ActionSetProperty	= 0x23;
	static final int ActionCloneSprite	= 0x24;
	static final int ActionRemoveSprite	= 0x25;
	static final int ActionTrace		= 0x26;
	static final int ActionStartDrag	= 0x27;
	static final int ActionEndDrag	= 0x28;
	static final int ActionStringLess	= 0x29;
	static final int ActionWaitForFrame2= 0x8d;
	static final int ActionRandomNumber	= 0x30;

	/**
	 * Marking these public changes nothing, since every interface field is public already.
	 */
	public static final int ActionMBStringLength=	0x31;	// multi-byte character set
	public static final int ActionCharToAscii	=0x32;
	public static final int ActionAsciiToChar	=0x33;
	public static final int ActionGetTime	=0x34;
	public static final int ActionMBStringExtract=0x35;
	public static final int ActionMBCharToAscii	=0x36;
	public static final int ActionMBAsciiToChar	=0x37;

	/**
	 * ActionQuickTime, 0xAA, has the 0x80 bit set, so a length follows it too.
	 */
	public static final int ActionQuickTime	= 0xAA;

	/**
	 * ActionConstantPool 0x88 and ActionDefineFunction 0x9b carry lengths; the call opcodes 0x3d
	 * and 0x52 do not.
	 */
	static final int ActionCallFunction		=0x3d;
	static final int ActionCallMethod		=0x52;
	static final int ActionConstantPool		=0x88;
	static final int ActionDefineFunction	=0x9b;
	static final int ActionDefineLocal		=0x3c;
	static final int ActionDefineLocal2		=0x41;

	/**
	 * In this group only ActionWith, 0x94, carries a length.
	 */
	static final int ActionDelete		=0x3a;
	static final int ActionDelete2		=0x3b;
	static final int ActionEnumerate	=0x46;
	static final int ActionEquals2		=0x49;
	static final int ActionGetMember	=0x4e;
	static final int ActionInitArray	=0x42;
	static final int ActionInitObject	=0x43;
	static final int ActionNewMethod	=0x53;
	static final int ActionNewObject	=0x40;
	static final int ActionSetMember	=0x4f;
	static final int ActionTargetPath	=0x45;
	static final int ActionWith	=	  0x94;

	/** Type conversion actions */
	static final int ActionToNumber			=0x4a;
	static final int ActionToString			=0x4b;
	static final int ActionTypeOf			=0x44;


	/** Maths actions */
	static final int ActionAdd2			=0x47;
	static final int ActionLess2		=0x48;
	static final int ActionModulo		=0x3f;

	/** Bitwise binary operation actions */
	static final int ActionBitAnd		=0x60;
	/**
	 * The bitwise opcodes span 0x60 to 0x65 but are listed out of numeric order.
	 */
	static final int ActionBitLShift	=0x63;
	static final int ActionBitOr		=0x61;
	static final int ActionBitRShift	=0x64;
	static final int ActionBitURShift	=0x65;
	static final int ActionBitXor		=0x62;

	/** Stack implementation operations */
	static final int ActionDecrement				=0x51;
	/**
	 * Of the stack opcodes only ActionStoreRegister, 0x87, carries a length.
	 */
	static final int ActionIncrement				=0x50;
	static final int ActionPushDuplicate			=0x4c;
	static final int ActionReturn					=0x3e;
	static final int ActionStackSwap				=0x4d;
	static final int ActionStoreRegister			=0x87;

	/**
	 * SWF stores coordinates in twips, twenty to a pixel, so a 100-pixel width is stored as 2000.
	 */
	static final int TwipsPerPixel = 20;

}
