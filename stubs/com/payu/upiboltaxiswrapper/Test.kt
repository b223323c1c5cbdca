// Stand-in for the outside Axis plugin SDK's wrapper; only its presence is checked.
package com.payu.upiboltaxiswrapper

class Test
