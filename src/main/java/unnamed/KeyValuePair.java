package unnamed;

class KeyValuePair {

    String key;
    String value;

    public KeyValuePair(String key, String value)
    {
        this.key = key;
        this.value = value;
    }
}
