/*
 * Wraps one annotated field or one annotated method so callers can read its type and get or set
 * its value on a target object. collectFields walks the object's class and each superclass up to
 * Object. It gathers the fields, then the methods, that carry ParamOption, ParamAlias or FieldTag.
 * Reads and writes go through getValue and setValue, which use the method when there is one and
 * the field otherwise. Reflection failures come back out as JCommander ParameterException.
 */
package app.ui;

import com.beust.jcommander.ParameterException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class ReflectiveField {
  
  public ParamAnnotation annotation; 
  public FieldTag fieldAnnotation; 
  public Field field;
  public Method method;
  public Method getterMethod;
  
  /**
   * collectFields sets exactly one of field and method. The field is made accessible here so that
   * getValue and setValue can reach private fields.
   */
  public ReflectiveField(ParamAnnotation annotation, FieldTag fieldAnnotation, Field field, Method method) {
    this.annotation = annotation;
    this.method = method;
    this.field = field;
    if(field != null)
      this.field.setAccessible(true);
    this.fieldAnnotation = fieldAnnotation;
  }
  
  /**
   * Each member yields at most one entry, chosen in the order ParamOption, then ParamAlias, then
   * FieldTag. The first two wrap the annotation in a ParamAnnotation and leave fieldAnnotation
   * null, while FieldTag leaves annotation null. Subclass members come before superclass ones, and
   * all fields come before all methods.
   */
  public static List<ReflectiveField> collectFields(Object obj) {
    List<ReflectiveField> results = ParamRegistry.createList();
    // The loop stops before Object, so Object's own members are never scanned.
    for(var type = obj.getClass(); !Object.class.equals(type); type = type.getSuperclass()) {
        var fields = type.getDeclaredFields();
        for(var field : fields) {
          var annot = field.getAnnotation(ParamOption.class);
          var fieldAnnot = field.getAnnotation(FieldTag.class);
          var altAnnot = field.getAnnotation(ParamAlias.class);
          if(annot != null)
            results.add(new ReflectiveField(new ParamAnnotation(((ParamOption) annot)), null, field, null));
          else if(altAnnot != null)
            results.add(new ReflectiveField(new ParamAnnotation(((ParamAlias) altAnnot)), null, field, null));
          else if(fieldAnnot != null)
            results.add(new ReflectiveField(null, ((FieldTag) fieldAnnot), field, null));
        }
    }
    for(var type = obj.getClass(); !Object.class.equals(type); type = type.getSuperclass()) {
        var methods = type.getDeclaredMethods();
        for(var method : methods) {
          var annot = method.getAnnotation(ParamOption.class);
          var fieldAnnot = method.getAnnotation(FieldTag.class);
          var altAnnot = method.getAnnotation(ParamAlias.class);
          if(annot != null)
            results.add(new ReflectiveField(new ParamAnnotation(((ParamOption) annot)), null, null, method));
          else if(altAnnot != null)
            results.add(new ReflectiveField(new ParamAnnotation(((ParamAlias) altAnnot)), null, null, method));
          else if(fieldAnnot != null)
            results.add(new ReflectiveField(null, ((FieldTag) fieldAnnot), null, method));
        }
    }
    return results;
  }
  
  /**
   * The method name wins when present, so a setter-backed entry reports, say, setPort rather than
   * a property name.
   */
  public String name() {
    if(method != null)
      return method.getName();
    return field.getName();
  }
  
  @Override
  public boolean equals(Object obj) {
    if(this == obj)
      return true;
    // Identity rests only on the underlying field and method; the annotation wrappers are ignored.
    if(obj == null || obj.getClass() != ReflectiveField.class)
      return false;
    ReflectiveField other = (ReflectiveField) obj;
    if(field == null) {
      if(other.field != null)
        return false;
    } else if(!field.equals(other.field))
      return false;
    if(method == null) {
      if(other.method != null)
        return false;
    } else if(!method.equals(other.method))
      return false;
    return true;
  }
  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Uses the same two members as equals, giving 31*(31+fieldHash)+methodHash with 0 for a null
    // member, so equal entries hash alike.
    result = prime * result + ((field == null) ? 0 : field.hashCode());
    result = prime * result + ((method == null) ? 0 : method.hashCode());
    return result;
  }
  
  public ParamAnnotation getAnnotation() {
    return annotation;
  }

  public Type getGenericType() {
    // For a method, the type of its first parameter is used, meaning the value a setter takes.
    if(method != null)
      return method.getGenericParameterTypes()[0];
    return field.getGenericType();
  }

  public Object getValue(Object arg) {
    try {
      if(method != null) {
        // the getter is the setter's name with its first letter changed to 'g'
        if(getterMethod == null) {
          // getMethod finds only public methods, inherited ones included; the result is cached in
          // getterMethod, so the lookup runs once per entry.
          getterMethod = method.getDeclaringClass().getMethod("g"+method.getName().substring(1));
        }
        return getterMethod.invoke(arg);
      }
      return field.get(arg);
    } catch (SecurityException e) {
      // Every reflection failure other than a missing getter is rethrown as a ParameterException
      // wrapping the cause.
      throw new ParameterException(e);
    } catch (NoSuchMethodException nsme) {
      // no getter: read the field named after the setter without its prefix
      var methodName = method.getName();
      // For a setter named setPort, this lowercases the fourth character and appends the rest,
      // giving port.
      var newMethodName = Character.toLowerCase(methodName.charAt(3))+methodName.substring(4);
      Object val = null;
      try {
        Field f = method.getDeclaringClass().getDeclaredField(newMethodName);
        if(f != null) {
          f.setAccessible(true);
          val = f.get(arg);
        }
      } catch(NoSuchFieldException nsfe) {}
      catch(IllegalAccessException iae) {}
      // val stays null when the field is missing or unreadable, so that case returns null rather
      // than throwing.
      return val;
    } catch (IllegalArgumentException e) {
      throw new ParameterException(e);
    } catch (IllegalAccessException e) {
      throw new ParameterException(e);
    } catch (InvocationTargetException e) {
      throw new ParameterException(e);
    }
  }

  public boolean hasName() {
    // Needs a non-null annotation, which collectFields supplies only for ParamOption and
    // ParamAlias entries; FieldTag-only entries carry a null annotation.
    return annotation.getAnnotation() != null;
  }
  
  public Class<?> getType2() {
    // The raw counterpart of getGenericType: the first parameter's class for a method, the
    // declared class for a field.
    if(method != null)
      return method.getParameterTypes()[0];
    return field.getType();
  }

  public ParamOption getOptionAnnotation() {
    return this.annotation.getOptionAnnotation();
  }

  public void setValue(Object arg, Object value) {
    try {
      if(method != null) {
        method.invoke(arg, value);
      } else {
        field.set(arg, value);
      }
      return;
    } catch (IllegalArgumentException e) {
      throw new ParameterException(e);
    } catch (IllegalAccessException e) {
      throw new ParameterException(e);
    } catch (InvocationTargetException e) {
      // A ParameterException thrown by the setter itself is rethrown unwrapped, so its own message
      // reaches the caller.
      if(e.getTargetException() instanceof ParameterException) {
        throw (ParameterException) e.getTargetException();
      }
      throw new ParameterException(e);
    }
  }

  public FieldTag getTag() {
    return fieldAnnotation;
  }

  public Type getElementType() {
    if(this.method != null) {
      return null;
    }
    // Only a field whose parameterized type has a plain class as its first argument yields a type:
    // List<String> gives String, while List<T>, List<?>, a raw List and any method-backed entry
    // give null.
    if(this.field.getGenericType() instanceof ParameterizedType) {
      var ptype = (ParameterizedType) this.field.getGenericType();
      if(ptype.getActualTypeArguments()[0] instanceof Class) {
        return ptype.getActualTypeArguments()[0];
      }
    }
    return null;
  }

}
