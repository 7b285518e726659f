package com.soltato.sso.log.format;

/*
 * Class 설명
 *
 * log message 에 붙는 문자열의 포멧팅을 담당한다.
 *  
 */
public interface Formater {

}
