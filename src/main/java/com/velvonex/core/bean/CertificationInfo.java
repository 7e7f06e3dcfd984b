/*
 * Plain holder of a user's age, adult flag and real-name state. All fields start at 0 or false
 * until the setters fill them.
 */
package com.velvonex.core.bean;

public class CertificationInfo {
    private int age;
    private boolean adult;
    private boolean realNameAuthentication;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public boolean isRealNameAuthentication() {
        return realNameAuthentication;
    }

    public void setRealNameAuthentication(boolean realNameAuthentication) {
        this.realNameAuthentication = realNameAuthentication;
    }
}
