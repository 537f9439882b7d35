/*
 * Declares a flat set of static native methods and nothing else: no fields, no written
 * constructor, no Java bodies and no state, so all behavior lives in native code bound through
 * JNI. Callers pass primitives, strings, byte arrays, string arrays and plain Objects straight
 * across, and results come back as primitives, strings or arrays. Many signatures start with a
 * long followed by an Object, and several take long runs of flags or strings, so argument order at
 * each call site must match the native side exactly.
 */
package J;

/**
 * Every member is a static native method, so the Java side performs no null, range or length check
 * on any argument, and whatever validation exists happens in native code. The class has no static
 * initializer, so calling a method before its native symbol is bound to this class raises
 * UnsatisfiedLinkError. Each parameter list must stay in step with the native implementation,
 * which receives the arguments in exactly this order and with these JNI types.
 */
public class N {

    // jni
    static public native void M$lotPPc(int intValue);

    // jni
    static public native void M14GZgiH(long longValue, Object object);

    // jni
    static public native long M1UV95tj();

    // jni
    static public native boolean M1jycjxU(String text, byte[] bytes);

    // jni
    static public native boolean M21CWxxV(long longValue, Object object1, Object object2, int intValue1, int intValue2);

    // jni
    static public native long M2V8Vm_L();

    // jni
    static public native void M2jrbUOP(long longValue, Object object, String text1, String text2);

    // jni
    static public native void M2n_z3BB();

    // jni
    static public native void M2ni33Tk(long longValue, Object object, boolean flag1, String text1, String text2, String text3, boolean flag2, String text4);

    // jni
    static public native void M3RaWo13(long longValue1, long longValue2);

    // jni
    static public native void M3Tck9nA(long longValue, Object object);

    // jni
    static public native long M3b_yKC0(Object object);

    // jni
    static public native void M3xsE8SK(long longValue, Object object);

    // jni
    static public native long M45N7QIN(String text, long longValue, int intValue1, int intValue2, int intValue3, int intValue4);

    // jni
    static public native void M4C6WZaz(long longValue, Object object, int intValue1, int intValue2, int intValue3);

    // jni
    static public native String M5gAmtvn(int intValue);

    // jni
    static public native void M5yUVmrW(String text1, String text2);

    // jni
    static public native void M6$xRvea(long longValue, Object object);

    // jni
    static public native void M6R6NWXS(String text);

    // jni
    static public native void M6WZ7Wt0(long longValue, String text, int intValue1, int intValue2);

    // jni
    static public native void M88o6Bs3(String text, long longValue1, long longValue2);

    // jni
    static public native long M89UGLMC(Object object, long longValue1, long longValue2);

    // jni
    static public native void M8F7L$JR();

    // jni
    static public native void M8MvK2gp(String text);

    // jni
    static public native void M91PEePw(long longValue, String text);

    // jni
    static public native int M9S5qA8s(String text);

    // jni
    static public native void M9gfm$zh(boolean flag, Throwable throwable);

    // jni
    static public native void MA5SsGAv(long longValue, Object object, String[] texts, int intValue1, int intValue2);

    // jni
    static public native int MA6QAXj_();

    // jni
    static public native boolean MBEGQVWX(String text);

    // jni
    static public native void MBffe1lF();

    // jni
    static public native void MBtj30QU(long longValue, Object object, String text, int intValue);

    // jni
    static public native void MCawLSFP(String text, long longValue1, int intValue, long longValue2);

    // jni
    static public native void MCzpxGQD(long longValue, Object object);

    // jni
    static public native void MDZjmtTn(long longValue, Object object, String text1, String text2);

    // jni
    static public native void MELAwTDU();

    // jni
    static public native void MFMoBdtW(long longValue, Object object);

    // jni
    static public native void MG$DT18r(long longValue, Object object);

    // jni
    static public native void MG8THDlb(long longValue);

    // jni
    static public native void MH0muaR3(long longValue, Object object, String text1, int intValue, String text2);

    // jni
    static public native void MHUcn7PP(long longValue, Object object, boolean flag);

    // jni
    static public native void MHps7uOC(long longValue, Object object, boolean flag1, boolean flag2, boolean flag3);

    // jni
    static public native void MIZelAXD(String text1, String text2);

    // jni
    static public native void MIb9tt7_(long longValue, Object object, boolean flag);

    // jni
    static public native void MJ_h_2p2(long longValue1, Object object, long longValue2);

    // jni
    static public native boolean MJbYA4in(long longValue, Object object1, Object object2, int intValue1, int intValue2);

    // jni
    static public native long MKATyFlf(Object object, long longValue1, long longValue2);

    // jni
    static public native void MKlPFTpb(String text, long longValue);

    // jni
    static public native void MKmGe$35(long longValue, Object object, String text1, String text2);

    // jni
    static public native void MKwsFZ4t(long longValue, Object object);

    // jni
    static public native void ML2WrLQ6(long longValue1, Object object, long longValue2);

    // jni
    static public native void ML5dVOOG(long longValue, Object object);

    // jni
    static public native void MLD5kgKi(long longValue1, long longValue2);

    // jni
    static public native void MLiR9ZbW(long longValue, Object object);

    // jni
    static public native long MLtH82Um(int intValue1, int intValue2, boolean flag1, boolean flag2, byte byteValue, byte[] bytes);

    // jni
    static public native String MMOYzh2u(String text);

    // jni
    static public native void MNAF9eXw(long longValue, Object object, boolean flag1, boolean flag2, boolean flag3);

    // jni
    static public native void MOF$UaiJ(long longValue, String text);

    // jni
    static public native void MP5WQt3J(String text);

    // jni
    static public native long MPJAsrFC(Object object, long longValue, int intValue1, String[] texts, int intValue2, int intValue3);

    // jni
    static public native void MPONMQm_(long longValue, Object object, String text);

    // jni
    static public native void MPSDM6Fi(long longValue, byte[][] byteArrays);

    // jni
    static public native long MRAGjNeT(Object object, long longValue);

    // jni
    static public native void MRTGlzo1(long longValue, Object object1, Object object2, String text);

    // jni
    static public native void MRbsmdgu(long longValue, String text);

    // jni
    static public native void MRfZ_7V_(long longValue, Object object1, Object object2);

    // jni
    static public native void MRnDfpSi(long longValue, Object object, String text);

    // jni
    static public native void MSKUcgE4(long longValue);

    // jni
    static public native long MSnVviPU(Object object, long longValue, boolean flag1, boolean flag2, boolean flag3, int intValue1, boolean flag4, int intValue2);

    // jni
    static public native void MTZ7mkhc(long longValue, String[] texts, byte[] bytes1, byte[] bytes2);

    // jni
    static public native void MTnadCLu();

    // jni
    static public native void MU8nwPRG();

    // jni
    static public native long MV$7$UuP(String text, long longValue, int intValue);

    // jni
    static public native void MVIMN27T();

    // jni
    static public native String MVlvYo_c();

    // jni
    static public native void MVrBbeuj(long longValue, Object object, boolean flag);

    // jni
    static public native void MWO0Al6e(long longValue, Object object1, Object object2);

    // jni
    static public native void MWb1lJ5e(long longValue, Object object, String[] texts, byte[] bytes1, byte[] bytes2);

    // jni
    static public native void MWq0tMul(long longValue1, Object object, int intValue1, String text1, long longValue2, int intValue2, long longValue3, String text2, int intValue3, String text3, boolean flag);

    // jni
    static public native long MYPj82kt(String text, long longValue, boolean flag);

    // jni
    static public native boolean MYRRygif(long longValue, Object object, Object[] objects, int[] intValues1, int[] intValues2, boolean flag);

    // jni
    static public native int MYXbCNUx(String text, int intValue);

    // jni
    static public native void MYsxiVBk(long longValue, Object object, int intValue, boolean flag);

    // jni
    static public native String MYxI9sCa();

    // jni
    static public native void MZ5e75rQ(long longValue1, Object object, long longValue2, int intValue);

    // jni
    static public native void MZSU27YP(String[] texts);

    // jni
    static public native String MaCXZYAa(String text);

    // jni
    static public native void MaFGwSbC(long longValue, Object object, int intValue);

    // jni
    static public native String[] MahsXrQs();

    // jni
    static public native void MajVTFsV(String text1, String text2);

    // jni
    static public native void MawtMrJF(String text);

    // jni
    static public native void Mbnl3sIw(long longValue, Object object, boolean flag);

    // jni
    static public native String McGsvqvj(String text);

    // jni
    static public native int Mcaj_8qf();

    // jni
    static public native boolean Md1lGM43();

    // jni
    static public native byte[] MdOiNSC0();

    // jni
    static public native void Mdu$OLLN(long longValue, Object object);

    // jni
    static public native void Me3xdZoU(long longValue1, Object object, long longValue2);

    // jni
    static public native void MeYG7FqD(boolean flag);

    // jni
    static public native String MfcktC_e(String text);

    // jni
    static public native boolean MfdvbiJC(long longValue, Object object, String text);

    // jni
    static public native void MgN9hn8A(long longValue, Object object, String text);

    // jni
    static public native void Mgj4Pmlq(long longValue, String text);

    // jni
    static public native void MhCyx70S(long longValue, Object object);

    // jni
    static public native void MhETl_ev(long longValue, Object object);

    // jni
    static public native boolean MhlgTxh2(String text);

    // jni
    static public native void MiUfkLIq(String text);

    // jni
    static public native void Mj4Pi_Pa(long longValue, Object object, String text);

    // jni
    static public native void MjJzrRFH(long longValue1, Object object, int intValue, long longValue2);

    // jni
    static public native void MjOVh1Zv(String[] texts);

    // jni
    static public native void MjS9m1YQ(long longValue);

    // jni
    static public native void MjWH5Jmd(String text, long longValue1, int intValue, long longValue2);

    // jni
    static public native void MjXrJVoa(String text, long longValue);

    // jni
    static public native void MjbEhTZs(long longValue, Object object);

    // jni
    static public native void Mk1UqBGq(long longValue, Object object, boolean flag);

    // jni
    static public native void MksRT8QX(long longValue, Object object, int intValue);

    // jni
    static public native void Mkx3KULb(long longValue1, String text, byte[][] byteArrays, boolean flag, long longValue2);

    // jni
    static public native void MlH1XMiR(long longValue, Object object, String text);

    // jni
    static public native long[] MlOQJZ8w();

    // jni
    static public native void MljCyOuh(String text);

    // jni
    static public native void Mm3sCch3();

    // jni
    static public native void MmSvKAJE(long longValue, Object object1, Object object2);

    // jni
    static public native long Mmo_MQVE(String text1, String text2, boolean flag1, String text3, boolean flag2, boolean flag3, boolean flag4, int intValue1, long longValue1, String text4, long longValue2, boolean flag5, boolean flag6, boolean flag7, boolean flag8, String text5, int intValue2);

    // jni
    static public native long MnXVOzVo(Object object, long longValue, String text, int intValue1, int intValue2, boolean flag1, boolean flag2, boolean flag3, boolean flag4, int intValue3, boolean flag5, int intValue4);

    // jni
    static public native boolean MnwWsRxg(int intValue);

    // jni
    static public native void MoB6dYvZ(String text, long longValue1, int intValue, long longValue2);

    // jni
    static public native void MoFhTgyz(long longValue);

    // jni
    static public native void MohIB14s(String text, long longValue1, long longValue2);

    // jni
    static public native void MolcG1Wq();

    // jni
    static public native long Mp6JctwD(Object object);

    // jni
    static public native void MqNJnYjG(long longValue, Object object, int intValue);

    // jni
    static public native void MqjX8qD1(long longValue, Object object, String text1, String text2, String text3, String text4, String text5, String text6, String text7, String text8);

    // jni
    static public native void MryGlWzK(long longValue, Object object, boolean flag);

    // jni
    static public native void Ms7JLaGI(long longValue1, Object object, long longValue2);

    // jni
    static public native void MsAf1sYp(long longValue, Object object, int intValue, String text);

    // jni
    static public native boolean MsTaj7yX(String text1, String text2);

    // jni
    static public native String Msd5Ns7Y(String text1, String text2);

    // jni
    static public native void MssT8yD3(long longValue1, Object object, long longValue2);

    // jni
    static public native boolean Mt89JXhb(long longValue, Object object, String text, boolean flag);

    // jni
    static public native boolean MtJFji5x(long longValue, Object object, String text1, String text2);

    // jni
    static public native void MtXZ30qk(long longValue, Object object, String text1, int intValue, String text2, String[] texts);

    // jni
    static public native void MtcJpO95(long longValue, boolean flag);

    // jni
    static public native void MtuV2SWL();

    // jni
    static public native void MuR7zLrb(long longValue, Object object, String text, boolean flag, int intValue);

    // jni
    static public native long MuixiOYs(long longValue);

    // jni
    static public native void MuvJZ5jK(String text);

    // jni
    static public native void Mv2a151P(long longValue, Object object);

    // jni
    static public native void MvMFfChw(int intValue, String text);

    // jni
    static public native void MvNr6crm(long longValue, Object object, String text1, String text2, String text3, String text4, String text5, String text6);

    // jni
    static public native void Mvd960xb(long longValue);

    // jni
    static public native void Mvng38R0(long longValue, Object object, long[] longValues);

    // jni
    static public native void MvvW3g4w(String text, long longValue1, int intValue, long longValue2);

    // jni
    static public native void Mwr17eXX(int intValue, boolean flag1, boolean flag2, byte byteValue, byte[] bytes, Object object, long longValue);

    // jni
    static public native long Mx1k0LvC(String text, long longValue, int intValue1, int intValue2, int intValue3, int intValue4);

    // jni
    static public native void Mx3T_YwB(long longValue);

    // jni
    static public native void MxETr4iO();

    // jni
    static public native void MxViw_go(String text, long longValue);

    // jni
    static public native void My0p82p4(long longValue, Object object, boolean flag);

    // jni
    static public native void MyS7kauI();

    // jni
    static public native int MycrIbGr(long longValue, Object object, String text1, int intValue, String text2, String[] texts, boolean flag);

    // jni
    static public native void MyweRqSS();

    // jni
    static public native int MyyJ5zsH(int intValue);

    // jni
    static public native boolean Mz$BG_4y(long longValue);

    // jni
    static public native void Mz5qii_R(String text1, String text2);

    // jni
    static public native void MzKjGz9N(long longValue, Object object);

    // jni
    static public native void MzV1TXLS();

    // jni
    static public native boolean MzhBrODy(String text1, String text2);

    // jni
    static public native void Mzisx1kZ(long longValue, Object object, String text1, String text2);
}
