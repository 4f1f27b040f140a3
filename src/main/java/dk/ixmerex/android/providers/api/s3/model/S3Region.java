/*
 * Pairs each of seven constants with an int code from 0 to 6 and an endpoint host string, both
 * kept in private fields set by the private constructor.
 */
package dk.ixmerex.android.providers.api.s3.model;

import java.io.Serializable;

public enum S3Region implements Serializable
{
    UsStandard(0, "s3.amazonaws.com"),
    UsWest(1, "s3-us-west-1.amazonaws.com"),
    EU(2, "s3-eu-west-1.amazonaws.com"),
    AsiaPacificSingapore(3, "s3-ap-southeast-1.amazonaws.com"),
    AsiaPacificJapan(4, "s3-ap-northeast-1.amazonaws.com"),
    UsWestOregon(5, "s3-us-west-2.amazonaws.com"),
    SouthAmericaSaoPaulo(6, "s3-sa-east-1.amazonaws.com");

    private int code;
    private String endpoint;
    private S3Region(int code, String endpoint)
    {
        this.code = code;
        this.endpoint = endpoint;
    }
}
