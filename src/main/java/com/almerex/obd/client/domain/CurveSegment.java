/*
 * Holds the immutable coefficients of one cubic piece and evaluates it with Horner's rule.
 */
package com.almerex.obd.client.domain;

/**
 * One piece of a cubic spline: a + b·t + c·t² + d·t³ for t from 0 to 1.
 */
public class CurveSegment {
	private final float a, b, c, d;

	public CurveSegment(float a, float b, float c, float d) {
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
	}

	public float evaluate(float t) {
		// For a=1, b=2, c=0, d=1 and t=0.5, this gives ((0.5+0)·0.5+2)·0.5+1 = 2.125.
		return ((d * t + c) * t + b) * t + a;
	}
}
