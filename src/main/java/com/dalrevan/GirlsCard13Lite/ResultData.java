/*
 * Holds a mutable pair of int values, both zero until assigned.
 */
package com.dalrevan.GirlsCard13Lite;

final class ResultData {
    int first;
    int second;

    public ResultData() {
    }
}
