package app.core;

/*
 * 프로그램 구성 요소들 간에 정보를 주고 받기 위한 Callback 객체
 */

public interface DataCallback
{
    void onCompleted(int what, int arg1, int arg2, Object obj);
}
