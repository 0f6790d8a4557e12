/*
 * Pairs a numeric code with a message; isTrue reports success only for code 0.
 */
package com.alritro.plugin.error;

public class ErrorMessage {
    public int code;
    public String message;

    public ErrorMessage(int code,String message){
        this.code = code;
        this.message = message;
    }

    public boolean isTrue(){
        return code == 0;
    }



}
