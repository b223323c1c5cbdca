// Stand-in for the outside Axis plugin SDK's manager; only its presence is checked.
package com.olive.upi

class OliveUpiManager
